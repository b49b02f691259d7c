/*
 * Emits static calls to OperatorDispatcherHelper that resolve unary, binary and ternary operators.
 * Each call passes the operator name as a string literal. The two-argument overloads also pass a
 * sequence expression of implementations.
 */
package com.garletia.weave.compiled.codegen

import com.helger.jcodemodel.{IJExpression, JCodeModel, JInvocation}
import com.garletia.weave.runtime.OperatorDispatcherHelper

class OperatorDispatcherFactoryCodeGenerator(cm:JCodeModel) {
  /**
   * For example "a.b.OperatorDispatcherHelper$" becomes "a.b.OperatorDispatcherHelper", the class
   * the generated static calls are made on.
   */
  val OperatorDispatcher = cm.directClass({
    val name : String = OperatorDispatcherHelper.getClass.getName
    name.substring(0, name.length - 1)
  })

  /**
   * Emits binaryOp(seq, name). The name is inserted as a Java string literal, not as a code
   * expression.
   */
  def binaryOp(binaryOperatorSeq:IJExpression, opIdentifier:String): JInvocation = {
    OperatorDispatcher.staticInvoke("binaryOp").arg(binaryOperatorSeq).arg(opIdentifier)
  }

  def unaryOp(unaryOperatorSeq:IJExpression, opIdentifier:String): JInvocation = {
    OperatorDispatcher.staticInvoke("unaryOp").arg(unaryOperatorSeq).arg(opIdentifier)
  }

  /**
   * A user-defined operator's implementations are looked up by its name alone.
   */
  def binaryOp(opIdentifier:String): JInvocation = {
    OperatorDispatcher.staticInvoke("binaryOp").arg(opIdentifier)
  }

  def unaryOp(opIdentifier:String): JInvocation = {
    OperatorDispatcher.staticInvoke("unaryOp").arg(opIdentifier)
  }

  /**
   * Ternary dispatch has only the sequence-plus-name form, and no name-only overload.
   */
  def ternaryOp(ternaryOperatorSeq:IJExpression, opIdentifier:String): JInvocation = {
    OperatorDispatcher.staticInvoke("ternaryOp").arg(ternaryOperatorSeq).arg(opIdentifier)
  }
}
