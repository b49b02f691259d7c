/*
 * Exposes an AST node as a lazily evaluated object value that script code can walk. Each AstNode
 * field of the wrapped Product becomes a key/value pair, in field order, keyed by an
 * AstKeyWrapper. The value is wrapped again through the companion apply, which recurses down the
 * tree. Fields that are not AstNodes are dropped.
 */
package com.garletia.weave.interpreted.node.meta

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.interpreted.node.{AstNode, OpNode}
import com.garletia.weave.interpreted.node.structure.LiteralValueNode
import com.garletia.weave.interpreted.node.structure.{FunctionNode, RangeNode}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.structure.{KeyValuePair, ObjectSeq}
import com.garletia.weave.model.values.{KeyValuePairValue, NullValue, ObjectValue, Value}
import com.garletia.weave.parser.location.{Location, UnknownLocation}

class AstWrapper(product: Product) extends ObjectValue {
  override def evaluate(implicit ctx: EvaluationContext): ObjectSeq = {
    val products = product.productIterator
    // Pairs are built only as the returned sequence is pulled, and each evaluate call starts a
    // fresh iterator over the fields.
    val it = products.flatMap {
      case node: AstNode =>
        Some(KeyValuePairValue(KeyValuePair(new AstKeyWrapper(node, None), AstWrapper(node)), node))
      case _ => None
    }
    new ObjectSeq {
      override def next(): KeyValuePairValue = it.next()

      override def hasNext: Boolean = it.hasNext

    }
  }

  override def location(): Location = {
    product match {
      case locationCapable: LocationCapable =>
        locationCapable.location()
      case _ => UnknownLocation
    }
  }
}

object AstWrapper {
  /**
   * Order matters: an OpNode is also a Product, so it must be matched before the generic Product
   * case, and anything that is not a Product becomes NullValue.
   */
  def apply(node: Any): Value[_] = {
    node match {
      case op: OpNode => new OpNodeAstWrapper(op)
      // Function and range literals are wrapped like any other node instead of being unwrapped to their value
      case node: LiteralValueNode[_] if !node.isInstanceOf[FunctionNode] && !node.isInstanceOf[RangeNode] => node.value
      case product: Product => new AstWrapper(product)
      case _ => NullValue
    }
  }
}
