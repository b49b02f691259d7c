/*
 * Evaluation context for a nested write that routes output to its own writer and keeps its own
 * frame stack, delegating logging, readers, namespaces, notifications and slot naming to the
 * parent context. The stack starts with the parent's active frame, so variables set through the
 * top frame before any push land in that same frame object. Later pushes and drops touch only this
 * context's stack, and pushFrame caps its depth.
 */
package com.garletia.weave.writer.pojo

import com.garletia.weave.engine.exception.StackOverflowException
import com.garletia.weave.engine.function.LoggingService
import com.garletia.weave.engine.{EvaluationContext, Frame}
import com.garletia.weave.engine.listener.NotificationManager
import com.garletia.weave.model.values.{UriValue, Value}
import com.garletia.weave.reader.Reader
import com.garletia.weave.writer.Writer

import scala.collection.mutable

class ChildExecutionContext(wr: Writer, parent: EvaluationContext) extends EvaluationContext {
  // The writer is registered as a closeable so it is closed along with this context.
  registerCloseable(wr)

  override def writer: Writer = wr

  override def loggingService: LoggingService = parent.loggingService

  override def readers: Map[String, Reader] = parent.readers

  override def dropFrame(): Unit = stack.pop()

  def setVariable(slot: Int, value: Value[_]): Unit = {
    // The value is materialized in this context before storing, so the frame holds the
    // materialized value and not the unevaluated one.
    stack.top.updateVariable(slot, value.materialize(this))
  }
  def getVariable(slot: Int): Option[Value[_]] = {
    val value = stack.top.variableAt(slot)
    // A null slot becomes None.
    Option(value)
  }

  private val stack = new mutable.Stack[Frame]()
  stack.push(parent.activeFrame())

  override def activeFrame(): Frame = {
    stack.top
  }

  override def frames(): Seq[Frame] = stack

  override def pushFrame(frame: Frame): Unit = {
    // The check runs before the push, so the stack may grow to 129 frames; pushing while it
    // already holds 129 throws.
    if (stack.size > 128) {
      throw new StackOverflowException(frame.location)
    }
    stack.push(frame)
  }

  override def getNameSpaceUri(prefix: String): Option[UriValue] = parent.getNameSpaceUri(prefix)

  override def notificationManager(): NotificationManager = parent.notificationManager()

  override def getVariableName(slot : Int): String = parent.getVariableName(slot)

  override def getVariableSlot(name: String): Int = parent.getVariableSlot(name)
}
