/*
 * Base of the interpreter's executable tree. execute wraps each node's doExecute with listener
 * notification and optional materialization. AstNode gives every node an identity-based canEqual
 * and an empty product shape, which subclasses widen to list their children.
 */
package com.garletia.weave.interpreted.node

import com.garletia.weave.interpreted.ExecutionContext
import com.garletia.weave.model.values.Value
import com.garletia.weave.parser.ast.WeaveLocationCapable

trait AstNode extends WeaveLocationCapable with Product {
  override def canEqual(that: Any): Boolean = that.asInstanceOf[Object] eq this.asInstanceOf[Object]

  override def productPrefix = this.getClass.getSimpleName

  override def productElement(n: Int): Any = null

  override def productArity = 0
}

trait ValueNode[+T] extends AstNode {

  def write(implicit ctx: ExecutionContext): Unit = {
    ctx.writer.writeValue(execute)
  }

  def execute(implicit ctx: ExecutionContext): Value[T] = {
    val notificationManager = ctx.notificationManager
    // Listeners are called only when some are registered, so runs without any skip the calls.
    if(notificationManager.valueNodeListeners.nonEmpty)
      notificationManager.preValueNodeExecution(this)
    try {
      var result = doExecute
      if (ctx.materializeValues) {
        result = result.materialize
      }
      if(notificationManager.valueNodeListeners.nonEmpty)
        notificationManager.postValueNodeExecution(this, result)
      result
    }
    catch {
      // Listeners hear of the failure first, then the same exception is rethrown unchanged.
      case ex : Exception =>
        if(notificationManager.valueNodeListeners.nonEmpty)
          notificationManager.postValueNodeExecution(this, ex)
        throw ex
    }
  }

  protected def doExecute(implicit ctx: ExecutionContext): Value[T]

}
