/*
 * Turns literal and structural pieces of a mapping into generated static calls on ValuesFactory.
 * Fixed-shape values (static objects, attributes, arrays) pass every part as a positional
 * argument. Dynamic ones return a builder that chains add calls onto the initial invocation.
 * Scalar literals such as dates, times, regexes and URIs are passed as string literals. Functions
 * and their parameters choose the factory method name and argument layout from the arity.
 */
package com.garletia.weave.compiled.codegen

import com.helger.jcodemodel._
import com.garletia.weave.model.values.{FunctionConstants, FunctionParameter}
import com.garletia.weave.runtime.utils.ValuesFactory

class ValuesFactoryCodeGenerator(cm:JCodeModel) {

  val ValueFactory = cm.directClass(classOf[ValuesFactory].getName)

  /**
   * Each field becomes one positional argument in the given order. An empty Seq yields
   * staticObject() with no arguments.
   */
  def staticObject(fields:Seq[IJExpression]) : JInvocation = {
    var result = ValueFactory.staticInvoke("staticObject")
    fields.foreach(field => result = result.arg(field))
    result
  }

  /**
   * The returned builder starts from dynamicObject() and appends its add calls to it.
   */
  def dynamicObject() : DynamicObjectBuilder = {
    new DynamicObjectBuilder(ValueFactory.staticInvoke("dynamicObject"))
  }

  def keyValuePair(key:IJExpression, value:IJExpression) = {
    ValueFactory.staticInvoke("keyValuePair").arg(key).arg(value)
  }
  /**
   * This emits the same key(x) call as key(qname) below. Only the caller's intent differs.
   */
  def keyString(str:IJExpression) : JInvocation= {
    ValueFactory.staticInvoke("key").arg(str)
  }

  def key(qname:IJExpression) : JInvocation= {
    ValueFactory.staticInvoke("key").arg(qname)
  }

  def key(qname:IJExpression, attr:IJExpression) : JInvocation= {
    ValueFactory.staticInvoke("key").arg(qname).arg(attr)
  }

  def staticAttrs(attrs:Seq[IJExpression]) : JInvocation = {
    var result = ValueFactory.staticInvoke("staticAttrs")
    attrs.foreach(attr => result = result.arg(attr))
    result
  }

  def dynamicAttrs() : DynamicAttrsBuilder = {
    new DynamicAttrsBuilder(ValueFactory.staticInvoke("dynamicAttrs"))
  }

  def attrName(name:IJExpression): JInvocation = {
    ValueFactory.staticInvoke("attrName").arg(name)
  }

  def attr(name:IJExpression, ns:IJExpression) : JInvocation = {
    ValueFactory.staticInvoke("attr").arg(name).arg(ns)
  }

  /**
   * The name is emitted as a string literal, while the namespace is a code expression.
   */
  def qName(name:String, ns:IJExpression) = {
    ValueFactory.staticInvoke("qName").arg(name).arg(ns)
  }

  def qName(name:String) = {
    ValueFactory.staticInvoke("qName").arg(name)
  }
  def namespace(prefix:String, url:String) : JInvocation = {
    ValueFactory.staticInvoke("namespace").arg(prefix).arg(url)
  }

  def staticArray(elements:Seq[IJExpression]) : JInvocation = {
    var result = ValueFactory.staticInvoke("staticArray")
    elements.foreach(element => result = result.arg(element))
    result
  }

  def dynamicArray():DynamicArrayBuilder = {
    new DynamicArrayBuilder(ValueFactory.staticInvoke("dynamicArray"))
  }

  def string(exp:IJExpression) : JInvocation = {
    ValueFactory.staticInvoke("string").arg(exp)
  }

  /**
   * This overload embeds exp as a string literal. The IJExpression overload passes generated code
   * instead.
   */
  def string(exp:String) : JInvocation = {
    ValueFactory.staticInvoke("string").arg(exp)
  }

  def number(exp:IJExpression) : IJExpression = {
    ValueFactory.staticInvoke("number").arg(exp)
  }

  /**
   * The number's text goes in as a string literal, so the runtime factory receives it as a String.
   */
  def number(exp:String) : IJExpression = {
    ValueFactory.staticInvoke("number").arg(exp)
  }

  def booleanTrue() : IJExpression = {
    ValueFactory.staticInvoke("booleanTrue")
  }

  def booleanFalse() : IJExpression = {
    ValueFactory.staticInvoke("booleanFalse")
  }

  def bool(bool:IJExpression) : IJExpression = {
    ValueFactory.staticInvoke("bool").arg(bool)
  }

  def range(from:IJExpression, to:IJExpression) : IJExpression = {
    ValueFactory.staticInvoke("range").arg(from).arg(to)
  }

  def regex(regex:String) : IJExpression = {
    ValueFactory.staticInvoke("regex").arg(regex)
  }

  def dateTime(dateTime:String) : IJExpression = {
    ValueFactory.staticInvoke("dateTime").arg(dateTime)
  }

  def localDateTime(localDateTime:String) : IJExpression = {
    ValueFactory.staticInvoke("localDateTime").arg(localDateTime)
  }

  def time(time:String) : IJExpression = {
    ValueFactory.staticInvoke("time").arg(time)
  }

  def _null() : IJExpression = {
    ValueFactory.staticInvoke("_null")
  }

  def uri(uri:String) : IJExpression = {
    ValueFactory.staticInvoke("uri").arg(uri)
  }

  def timeZone(timeZone:String) : IJExpression = {
    ValueFactory.staticInvoke("timeZone").arg(timeZone)
  }

  def period(period:String) : IJExpression = {
    ValueFactory.staticInvoke("period").arg(period)
  }

  def localDate(localDate:String) : IJExpression = {
    ValueFactory.staticInvoke("localDate").arg(localDate)
  }

  def localWeekDate(localWeekDate:String) : IJExpression = {
    ValueFactory.staticInvoke("localWeekDate").arg(localWeekDate)
  }

  def localOrdinalDate(localOrdinalDate:String) : IJExpression = {
    ValueFactory.staticInvoke("localOrdinalDate").arg(localOrdinalDate)
  }

  def localTime(localTime:String) : IJExpression = {
    ValueFactory.staticInvoke("localTime").arg(localTime)
  }

  /**
   * The emitted method is named trait, and the Scala method takes an underscore prefix only
   * because trait is reserved in Scala.
   */
  def _trait(_trait:String) : IJExpression = {
    ValueFactory.staticInvoke("trait").arg(_trait)
  }

  /**
   * With a schema the emitted call is type(t, schema); without one it is type(t).
   */
  def _type(_type:IJExpression, schemaValue:IJExpression) : JInvocation = {
    ValueFactory.staticInvoke("type").arg(_type).arg(schemaValue)
  }

  def _type(_type:IJExpression) : IJExpression = {
    ValueFactory.staticInvoke("type").arg(_type)
  }

  def schema(schema:IJExpression) : JInvocation = {
    ValueFactory.staticInvoke("schema").arg(schema)
  }

  /**
   * The factory method is chosen by argsCount, not by params.size. For example, argsCount 2 emits
   * function2(body, p1, p2). Counts above FunctionConstants.MAX_PARAMS emit function(body, new
   * FunctionParameter[]{...}).
   */
  def function(argsCount:Int, body:IJExpression, params:Seq[IJExpression]): JInvocation = {
    if(argsCount > FunctionConstants.MAX_PARAMS) {
      // too many parameters for a fixed-arity factory: pass them as an array
      val function: JInvocation = ValueFactory.staticInvoke(s"function").arg(body)
      val newArray: JArray = JExpr.newArray(cm.directClass(classOf[FunctionParameter].getName))
      params.foreach(param => newArray.add(param))
      function.arg(newArray)
      function
    } else {
      var function: JInvocation = ValueFactory.staticInvoke(s"function${argsCount}").arg(body)
      params.foreach(param => function.arg(param))
      function
    }
  }

  /**
   * Optional parts are appended only when present, in the order type then default. For example,
   * name "x" with only a default value emits functionParameter("x", () -> v). The default is
   * wrapped in a no-argument lambda, so it is not evaluated at the call site.
   */
  def functionParameter(name:String, wtype:Option[IJExpression], defaultValue: Option[IJExpression]) : JInvocation = {
    var functionParameter = ValueFactory.staticInvoke("functionParameter").arg(name)
    wtype.foreach(wtype => functionParameter.arg(wtype))
    defaultValue.foreach(v => {
      val defaultValueLambda = new JLambda()
      defaultValueLambda.body()._return(v)
      functionParameter.arg(defaultValueLambda)
    })
    functionParameter
  }

}
