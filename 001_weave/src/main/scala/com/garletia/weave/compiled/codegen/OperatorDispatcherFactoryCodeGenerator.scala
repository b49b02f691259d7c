package com.garletia.weave.compiled.codegen

import com.helger.jcodemodel.{IJExpression, JCodeModel, JInvocation}

class OperatorDispatcherFactoryCodeGenerator(cm:JCodeModel) {
  val OperatorDispatcher = cm.directClass(classOf[java.lang.Object].getName)

  /**
   * opIdentifier is emitted as a string literal, so the operator is chosen by name when the
   * generated code runs.
   */
  def binaryOp(binaryOperatorSeq:IJExpression, opIdentifier:String): JInvocation = {
    OperatorDispatcher.staticInvoke("binaryOp").arg(binaryOperatorSeq).arg(opIdentifier)
  }

  def unaryOp(unaryOperatorSeq:IJExpression, opIdentifier:String): JInvocation = {
    OperatorDispatcher.staticInvoke("unaryOp").arg(unaryOperatorSeq).arg(opIdentifier)
  }

  def ternaryOp(ternaryOperatorSeq:IJExpression, opIdentifier:String): JInvocation = {
    OperatorDispatcher.staticInvoke("ternaryOp").arg(ternaryOperatorSeq).arg(opIdentifier)
  }
}
