package com.garletia.weave.interpreted.node.structure

import com.garletia.weave.interpreted.ExecutionContext
import com.garletia.weave.interpreted.node.ValueNode
import com.garletia.weave.model.structure.ObjectSeq
import com.garletia.weave.model.values.{ObjectValue, Value}


/**
  * Creates a dynamic object where the keys and/or values are expressions which need to be evaluated
  * @param elements the nodes that make up the object
  */
class DynamicObjectNode(elements : Seq[ValueNode[_]]) extends ValueNode[ObjectSeq] {
  /**
    * Creates an ObjectValue which is not executed immediately but instead, the execution is done on demand
    * for the required key
    * @param ctx Current evaluation context
    * @return returns a Value of the specified type
    */
  override def doExecute(implicit ctx: ExecutionContext): Value[ObjectSeq] = {
    /**
      * Keeps only the elements whose condition holds; unconditional elements are always kept
      */
    val filtered = elements.filter {
      case elem : ConditionalCapableNode => elem.condition
      case _ => true
    }
    // The frame active now is passed along because entries are evaluated later, on demand, when a
    // different frame may be active.
    val value = new DynamicKeyValuePairIterator(filtered.toIterator, ctx.activeFrame(), ctx, this)
    ObjectValue(value, this)
  }

  // The elements are exposed as the product's components
  override def productElement(n: Int): Any = elements(n)

  /**
   * Must match productElement, which accepts indices 0 to elements.length - 1.
   */
  override def productArity: Int = elements.length
}
