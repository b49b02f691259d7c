package com.garletia.weave.interpreted.node.functions

import com.garletia.weave.interpreted.ExecutionContext
import com.garletia.weave.interpreted.node.{NameSlot, ValueNode}
import com.garletia.weave.model.types.FunctionType
import com.garletia.weave.model.values.Value

/**
 * f(a, b): the arguments run first, in order; the function value decides how they are coerced.
 */
class FunctionCallNode(val function: ValueNode[_], val args: Seq[ValueNode[_]]) extends ValueNode[Any] {

  override protected def doExecute(implicit ctx: ExecutionContext): Value[Any] = {
    val functionValue = FunctionType.coerce(function.execute)
    val values = args.map(_.execute)
    functionValue.call(values: _*).asInstanceOf[Value[Any]]
  }

  override def productArity: Int = args.length + 1

  override def productElement(n: Int): Any = if (n == 0) function else args(n - 1)
}

/**
 * using (a = 1, b = 2) body: the body runs in a child frame that holds the assignments, each of
 * which already sees the ones before it.
 */
class UsingNode(val assignments: Seq[(NameSlot, ValueNode[_])], val body: ValueNode[_]) extends ValueNode[Any] {

  override protected def doExecute(implicit ctx: ExecutionContext): Value[Any] = {
    ctx.pushFrame(ctx.activeFrame().child(Seq(), this))
    try {
      assignments.foreach {
        case (variable, value) => ctx.setVariable(variable.slot, value.execute)
      }
      body.execute.asInstanceOf[Value[Any]]
    } finally {
      ctx.dropFrame()
    }
  }

  override def productArity: Int = assignments.length + 1

  override def productElement(n: Int): Any = if (n < assignments.length) assignments(n)._2 else body
}
