package com.garletia.weave.engine.ast

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.values.Value

trait AstNode extends WeaveLocationCapable with Product {
  /**
   * True only for the very same instance, so two distinct nodes never compare equal through
   * Product.
   */
  override def canEqual(that: Any): Boolean = that.asInstanceOf[Object] eq this.asInstanceOf[Object]

  override def productPrefix = this.getClass.getSimpleName

  /**
   * Nodes expose no product elements; arity is zero.
   */
  override def productElement(n: Int): Any = null

  override def productArity = 0
}

trait ValueNode[+T] extends AstNode {

  def write(implicit ctx: EvaluationContext): Unit = {
    ctx.writer.writeValue(execute, ctx)
  }

  def execute(implicit ctx: EvaluationContext): Value[T] = {
    val notificationManager = ctx.notificationManager
    if(notificationManager.valueNodeListeners.nonEmpty)
      notificationManager.preValueNodeExecution(this)
    try {
      var result = doExecute
      // Materializing before the post-notification means listeners see the materialized result.
      if (ctx.useMaterializedValues) {
        result = result.materialize
      }
      if(notificationManager.valueNodeListeners.nonEmpty)
        notificationManager.postValueNodeExecution(this, result)
      result
    }
    catch {
      // Listeners get the failure, then it is rethrown unchanged.
      case ex : Exception =>
        if(notificationManager.valueNodeListeners.nonEmpty)
          notificationManager.postValueNodeExecution(this, ex)
        throw ex
    }
  }

  protected def doExecute(implicit ctx: EvaluationContext): Value[T]

}

trait LiteralValueNode[+T] extends ValueNode[T] {

  override def doExecute(implicit ctx: EvaluationContext) : Value[T] = value

  val value: Value[T]
}
