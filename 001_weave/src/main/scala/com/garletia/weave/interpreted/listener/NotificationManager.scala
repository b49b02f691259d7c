/*
 * Fans the interpreter's node and operator events out to the listeners given at construction, in
 * sequence order. A listener that throws stops that event from reaching the listeners after it.
 */
package com.garletia.weave.interpreted.listener

import com.garletia.weave.interpreted.ExecutionContext
import com.garletia.weave.interpreted.node.ValueNode
import com.garletia.weave.model.values.Value
import com.garletia.weave.runtime.operator.Operator

/**
 * Forwards node and operator events to every listener, in the order they were added.
 */
class NotificationManager(val valueNodeListeners: Seq[WeaveExecutionListener]) {

  def preValueNodeExecution(node: ValueNode[_])(implicit ctx: ExecutionContext): Unit =
    valueNodeListeners.foreach(_.preExecution(node))

  def postValueNodeExecution(node: ValueNode[_], result: Value[_])(implicit ctx: ExecutionContext): Unit =
    valueNodeListeners.foreach(_.postExecution(node, result))

  def postValueNodeExecution(node: ValueNode[_], e: Exception)(implicit ctx: ExecutionContext): Unit =
    valueNodeListeners.foreach(_.postExecution(node, e))

  /**
   * The context arrives as a plain parameter and is passed explicitly into each listener's
   * implicit one.
   */
  def preOperationExecution(node: ValueNode[_], operator: Operator, values: Array[_ <: Value[_]], ctx: ExecutionContext): Unit =
    valueNodeListeners.foreach(_.preOperationExecution(node, operator, values)(ctx))

  def operationExecutionWithCoercion(node: ValueNode[_], operator: Operator, values: Array[_ <: Value[_]], coercedValues: Array[_ <: Value[_]], ctx: ExecutionContext): Unit =
    valueNodeListeners.foreach(_.operationExecutionWithCoercion(node, operator, values, coercedValues)(ctx))
}

object NotificationManager {
  /**
   * With the default empty sequence, ValueNode.execute skips every notification, because it checks
   * for listeners first.
   */
  def apply(listeners: Seq[WeaveExecutionListener] = Seq()): NotificationManager = new NotificationManager(listeners)
}
