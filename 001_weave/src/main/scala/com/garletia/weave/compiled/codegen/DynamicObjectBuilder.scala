/*
 * Builds generated object-construction code as a call chain. Every add, addConditional or addAll
 * wraps the current invocation and replaces expression, so the emitted calls keep the order in
 * which they were made.
 */
package com.garletia.weave.compiled.codegen

import com.helger.jcodemodel.{IJExpression, JInvocation}

class DynamicObjectBuilder(var expression:JInvocation) {

  def add(value: IJExpression): DynamicObjectBuilder = {
    expression = expression.invoke("add").arg(value)
    this
  }

  def addConditional(value: IJExpression, condition:IJExpression): DynamicObjectBuilder = {
    expression = expression.invoke("addConditional").arg(value).arg(condition)
    this
  }

  def addAll(value: IJExpression): DynamicObjectBuilder = {
    expression = expression.invoke("addAll").arg(value)
    this
  }
}
