package com.garletia.weave.compiled.codegen

import com.helger.jcodemodel.{IJExpression, JCodeModel, JInvocation}
import com.garletia.weave.runtime.utils.ValueToJavaHelper

/**
 * Emits static calls on ValueToJavaHelper, so a value becomes a Java boolean, int or String when
 * the generated code runs.
 */
class ValueToJavaCodeGenerator(cm:JCodeModel) {

  val ValueToJava = cm.directClass(classOf[ValueToJavaHelper].getName)

  def toBoolean(value:IJExpression, ctx:IJExpression) : JInvocation = {
    ValueToJava.staticInvoke("toBoolean").arg(value).arg(ctx)
  }

  def toInt(value:IJExpression, ctx:IJExpression) : JInvocation = {
    ValueToJava.staticInvoke("toInt").arg(value).arg(ctx)
  }

  def toString(value:IJExpression, ctx:IJExpression) : JInvocation = {
    ValueToJava.staticInvoke("toString").arg(value).arg(ctx)
  }
}
