/*
 * Interpreted node for literals: executing it returns the stored value and never reads the
 * context.
 */
package com.garletia.weave.interpreted.node.structure

import com.garletia.weave.interpreted.ExecutionContext
import com.garletia.weave.interpreted.node.ValueNode
import com.garletia.weave.model.values.Value

trait LiteralValueNode[+T] extends ValueNode[T] {

  override def doExecute(implicit ctx: ExecutionContext) : Value[T] = value

  val value: Value[T]
}
