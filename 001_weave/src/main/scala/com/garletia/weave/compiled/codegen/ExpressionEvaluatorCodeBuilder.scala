/*
 * Emits calls to the runtime ExpressionEvaluator for null-safe access, existence checks and
 * default values. Each method wraps the given code expression in a generated no-argument lambda
 * and passes it, with the context, to a static helper. The helper is therefore handed code it can
 * invoke, not an already computed value.
 */
package com.garletia.weave.compiled.codegen

import com.helger.jcodemodel.{IJExpression, JCodeModel, JLambda}

class ExpressionEvaluatorCodeBuilder(cm:JCodeModel) {
  val defaultEvaluator = cm.directClass({
    // the object's runtime class name minus its trailing module marker
    val name : String = com.garletia.weave.runtime.ExpressionEvaluator.getClass.getName
    name.substring(0, name.length - 1)
  })

  def nullSafe(expression:IJExpression, ctx:IJExpression) : IJExpression = {
    // The lambda holds the expression as its only return statement, so the generated call site
    // does not evaluate it before the helper receives it.
    val expressionLambda = new JLambda()
    expressionLambda.body()._return(expression)
    defaultEvaluator.staticInvoke("nullSafe").arg(expressionLambda).arg(ctx)
  }

  def exists(expression:IJExpression, ctx:IJExpression) : IJExpression = {
    val expressionLambda = new JLambda()
    expressionLambda.body()._return(expression)
    defaultEvaluator.staticInvoke("exists").arg(expressionLambda).arg(ctx)
  }

  def default(expression: IJExpression, defaultValue: IJExpression, ctx: IJExpression) : IJExpression = {
    val expressionLambda = new JLambda()
    expressionLambda.body()._return(expression)
    // The default value gets its own lambda too, so it is evaluated only if defaultTo invokes it.
    val defaultLambda = new JLambda()
    defaultLambda.body()._return(defaultValue)
    defaultEvaluator.staticInvoke("defaultTo").arg(expressionLambda).arg(defaultLambda).arg(ctx)
  }
}
