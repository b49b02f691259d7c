/*
 * Exposes an operator node the way AstWrapper does, but puts an "Operators" entry ahead of the
 * node's AstNode fields. Both parts are lazy iterators joined into one ObjectSeq, so that entry
 * always comes first.
 */
package com.garletia.weave.interpreted.node.meta

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.interpreted.node.{AstNode, OpNode}
import com.garletia.weave.runtime.operator.Operator
import com.garletia.weave.model.structure._
import com.garletia.weave.model.values._
import com.garletia.weave.parser.location.{Location, UnknownLocation}

class OpNodeAstWrapper(opNode: OpNode) extends ObjectValue {
  override def evaluate(implicit ctx: EvaluationContext): ObjectSeq = {
    val products = opNode.productIterator
    val operators = Seq(KeyValuePairValue(KeyValuePair(KeyValue("Operators"),
      ObjectValue(opNode.operators.toSeq.map((o: Operator) => {
        // Each operator becomes a key with an empty object value, named by its class's simple name
        // with "$" removed, so an object class "Plus$" gives "Plus". Its attributes _0, _1, and so
        // on hold its type names in order.
        val attrs = o.types.toSeq.zipWithIndex.map(x => NameValuePairValue(NameValuePair(NameValue("_" + x._2), StringValue(x._1.name))))
        KeyValuePairValue(KeyValuePair(KeyValue(QualifiedName(o.getClass.getSimpleName.replace("$", ""), None), Some(AttributesValue(attrs))), ObjectValue.empty))
      }), this))
    )).iterator
    val it = products.flatMap {
      case node: AstNode =>
        Some(KeyValuePairValue(KeyValuePair(new AstKeyWrapper(node, None), AstWrapper(node)), node))
    }
    val children = operators ++ it
    new ObjectSeq {
      override def next(): KeyValuePairValue = children.next()

      override def hasNext: Boolean = children.hasNext

    }
  }

  override def location(): Location = {
    // A null opNode reports UnknownLocation instead of failing.
    if (opNode != null) {
      opNode.location()
    } else {
      UnknownLocation
    }
  }
}
