/*
 * Grows generated array-building code as one call chain: each method wraps the held invocation in
 * another call and returns this, so the calls run in the order they were added.
 */
package com.garletia.weave.compiled.codegen

import com.helger.jcodemodel.{IJExpression, JInvocation}

class DynamicArrayBuilder(var expression:JInvocation) {

  def add(value: IJExpression): DynamicArrayBuilder = {
    expression = expression.invoke("add").arg(value)
    this
  }

  def addConditional(value: IJExpression, condition:IJExpression): DynamicArrayBuilder = {
    expression = expression.invoke("addConditional").arg(value).arg(condition)
    this
  }
}
