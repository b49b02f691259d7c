package com.garletia.weave.interpreted.listener

import com.garletia.weave.interpreted.ExecutionContext
import com.garletia.weave.interpreted.node.ValueNode
import com.garletia.weave.model.values.Value
import com.garletia.weave.runtime.operator.Operator

/**
 * Called around the execution of every node while a script runs.
 */
trait WeaveExecutionListener {

  def preExecution(node: ValueNode[_])(implicit ctx: ExecutionContext): Unit = {}

  def postExecution(node: ValueNode[_], result: Value[_])(implicit ctx: ExecutionContext): Unit = {}

  def postExecution(node: ValueNode[_], e: Exception)(implicit ctx: ExecutionContext): Unit = {}

  def preOperationExecution(node: ValueNode[_], operator: Operator, values: Array[_ <: Value[_]])(implicit ctx: ExecutionContext): Unit = {}

  def operationExecutionWithCoercion(node: ValueNode[_], operator: Operator, values: Array[_ <: Value[_]], coercedValues: Array[_ <: Value[_]])(implicit ctx: ExecutionContext): Unit = {}
}

/**
 * Told when a debugging session is ready to run the script.
 */
trait SessionListener {
  def onSessionInitialized(): Unit
}
