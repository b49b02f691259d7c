/*
 * Builds an array value by executing the child nodes in order and wrapping the results in an
 * ArrayValue that refers back to this node.
 */
package com.garletia.weave.interpreted.node.structure

import com.garletia.weave.interpreted.ExecutionContext
import com.garletia.weave.interpreted.node.ValueNode
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.values.{ArrayValue, Value}

case class ArrayNode(v : Seq[ValueNode[_]]) extends ValueNode[ArraySeq] {

  override protected def doExecute(implicit ctx: ExecutionContext): Value[ArraySeq] = {
    val filtered = v.filter { (element: ValueNode[_]) =>
      element match {
        // A conditional child whose condition is false is dropped before it is executed.
        case element: ConditionalCapableNode => {
          element.condition
        }
        case _ => true
      }
    } map  (_.execute)
    ArrayValue(filtered, this)
  }
}
