package com.garletia.weave.compiled.codegen

import com.helger.jcodemodel.{IJExpression, JInvocation}

/**
 * Each call chains onto the previous invocation; a later call for the same property wins.
 */
class SchemaBuilder(var expression:JInvocation) {

  def withClass(value: IJExpression): SchemaBuilder = add("withClass", value)

  def withFormat(value: IJExpression): SchemaBuilder = add("withFormat", value)

  def withLocale(value: IJExpression): SchemaBuilder = add("withLocale", value)

  def withUnit(value: IJExpression): SchemaBuilder = add("withUnit", value)

  private def add(property: String, value: IJExpression): SchemaBuilder = {
    expression = expression.invoke(property).arg(value)
    this
  }
}
