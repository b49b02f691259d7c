/*
 * Emits static calls to the runtime FunctionInvoker that apply a function value to arguments and a
 * context. The argument layout depends on how many arguments there are.
 */
package com.garletia.weave.compiled.codegen

import com.helger.jcodemodel._
import com.garletia.weave.model.values.{FunctionConstants, Value}
import com.garletia.weave.runtime.FunctionInvoker

class FunctionInvokerCodeGenerator(cm:JCodeModel) {
  val functionInvoker = cm.directClass({
    // the object's runtime class name minus its trailing module marker
    val className:String = FunctionInvoker.getClass.getName
    className.substring(0, className.length - 1)
  })

  def call(function:IJExpression, args:Seq[IJExpression], ctx:IJExpression) : JInvocation= {
    val invoke: JInvocation = functionInvoker.staticInvoke("call")
    invoke.arg(function)
    // Above FunctionConstants.MAX_PARAMS all arguments are packed into one new Value array.
    // Otherwise each becomes its own argument. Either way the function comes first and ctx last.
    if(args.length > FunctionConstants.MAX_PARAMS) {
      val newArray: JArray = JExpr.newArray(cm.directClass(classOf[Value[_]].getName))
      args.foreach(arg => newArray.add(arg))
      invoke.arg(newArray)
    } else {
      args.foreach(arg => invoke.arg(arg))
    }
    invoke.arg(ctx)
    invoke
  }
}
