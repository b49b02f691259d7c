/*
 * Turns a Java class, named by a dotted module identifier, into a module whose functions wrap the
 * class's public static methods and its public constructors that take arguments. Each generated
 * function declares parameter and return types mapped from Java types. Its body calls
 * dwjava::reflection::invoke with the class name, the member name, the parameter type names and
 * references to the arguments. Built modules are cached per loaded class, so each class is
 * translated once per builder instance.
 */
package com.garletia.weave.module.java

import java.lang.reflect.Modifier

import com.garletia.weave.grammar.literals.TypeLiteral
import com.garletia.weave.module.ModuleProxyBuilder
import com.garletia.weave.module.pojo.JavaTypesHelper
import com.garletia.weave.parser.ast.functions._
import com.garletia.weave.parser.ast.header.directives.FunctionDirectiveNode
import com.garletia.weave.parser.ast.module.ModuleNode
import com.garletia.weave.parser.ast.structure.{ArrayNode, StringNode}
import com.garletia.weave.parser.ast.types._
import com.garletia.weave.parser.ast.variables.{NameIdentifier, VariableReferenceNode}
import com.garletia.weave.parser.phase.{ParsingContentInput, ParsingResult}
import com.garletia.weave.sdk.WeaveResource
import org.parboiled2.ParserInput

import scala.collection.mutable
import scala.util.Try

class JavaModuleProxyBuilder extends ModuleProxyBuilder {

  /**
   * Filled by buildProxy through getOrElseUpdate, so buildModule runs only when the class is not
   * yet cached.
   */
  val modules: mutable.Map[Class[_], ModuleNode] = mutable.Map()

  /**
    * Builds a ParsingResult with a ModuleNode for the Java class named by the identifier, if that class can be loaded
    */
  override def buildProxy(nameIdentifier: NameIdentifier): Option[ParsingResult[ModuleNode]] = {
    // For example, the elements java, util and Collections give "java.util.Collections".
    val className = nameIdentifier.nameElements.mkString(".")
    // Tries this class's own loader first, then the thread context loader; if both fail the result
    // is None rather than an exception.
    Try(getClass.getClassLoader.loadClass(className)).orElse(Try(Thread.currentThread().getContextClassLoader.loadClass(className))).toOption.map(clazz => {
      // There is no source text, so the input wraps an empty resource named after the class.
      val input = new ParsingContentInput(WeaveResource(className, ""), nameIdentifier, ParserInput(""))
      ParsingResult(input, modules.getOrElseUpdate(clazz, buildModule(clazz, nameIdentifier)))
    })
  }

  def buildModule(clazz: Class[_], nameIdentifier: NameIdentifier): ModuleNode = {
    // getDeclaredMethods leaves out inherited methods, so only statics declared on this class
    // become functions.
    val declaredMethods = clazz.getDeclaredMethods
    val functions = declaredMethods.filter(method => Modifier.isStatic(method.getModifiers) && Modifier.isPublic(method.getModifiers))
      .sortBy(_.getName)
      .map(method => {
      // Parameter names come from reflection and are arg0, arg1 and so on unless the class was
      // compiled with -parameters; the body refers to the same names.
      FunctionDirectiveNode(NameIdentifier(method.getName), FunctionNode(FunctionParameters(method.getParameters.map(param => {
        FunctionParameter(NameIdentifier(param.getName), None, Some(mapParameterType(param)))
      })), FunctionCallNode(VariableReferenceNode(javaInvokeMethodName), FunctionCallParametersNode(Seq(
        StringNode(clazz.getName),
        StringNode(method.getName),
        ArrayNode(method.getParameterTypes.map(paramType => StringNode(paramType.getName))),
        ArrayNode(method.getParameters.map(parameter => VariableReferenceNode(NameIdentifier(parameter.getName))))
      ))), Some(mapReturnType(method))))
    })
    // Constructors with no parameters are dropped; each remaining one becomes a function named
    // "new" whose return type is the mapped class type.
    val constructors = clazz.getDeclaredConstructors.filter(constructor => Modifier.isPublic(constructor.getModifiers) && constructor.getParameterCount > 0).map(constructor => {
      FunctionDirectiveNode(NameIdentifier("new"), FunctionNode(FunctionParameters(constructor.getParameters.map(param => {
        FunctionParameter(NameIdentifier(param.getName), None, Some(mapParameterType(param)))
      })), FunctionCallNode(VariableReferenceNode(javaInvokeMethodName), FunctionCallParametersNode(Seq(
        StringNode(clazz.getName),
        StringNode("new"),
        ArrayNode(constructor.getParameterTypes.map(paramType => StringNode(paramType.getName))),
        ArrayNode(constructor.getParameters.map(parameter => VariableReferenceNode(NameIdentifier(parameter.getName))))
      ))), Some(toWeaveType(clazz))))
    })
    // Static-method functions come before constructor functions.
    ModuleNode(nameIdentifier, (functions ++ constructors).toSeq)
  }

  def mapParameterType(param: java.lang.reflect.Parameter): WeaveTypeNode = {
    val declaredAnnotations: Array[java.lang.annotation.Annotation] = param.getDeclaredAnnotations
    // Primitives can never be null, and annotations match by name suffix from any package; an
    // unannotated String parameter becomes String or Null.
    val nonNullParam = param.getType.isPrimitive || declaredAnnotations.exists(annotation => {
      val name: String = annotation.annotationType().getName
      name.endsWith(".NonNull") || name.endsWith(".Nonnull") || name.endsWith(".NotNull")}
    )
    if (nonNullParam) {
      toWeaveType(param.getType)
    } else {
      UnionTypeNode(toWeaveType(param.getType), SimpleTypeNode(TypeLiteral.NULL_TYPE_NAME))
    }
  }

  def mapReturnType(method: java.lang.reflect.Method): WeaveTypeNode = {
    val declaredAnnotations: Array[java.lang.annotation.Annotation] = method.getDeclaredAnnotations
    // Return types are non-null by default and become nullable only when an annotation name ends
    // in ".Nullable".
    if (declaredAnnotations.exists(annotation => {
      annotation.annotationType().getName.endsWith(".Nullable")
    })) {
      UnionTypeNode(toWeaveType(method.getReturnType), SimpleTypeNode(TypeLiteral.NULL_TYPE_NAME))
    } else {
      toWeaveType(method.getReturnType)
    }
  }

  def toWeaveType(clazz: Class[_]): WeaveTypeNode = {
    // Order matters: byte arrays are tested before the general array check, so they map to Binary
    // and not Array; any class matching no test becomes an object type with no declared fields.
    if (JavaTypesHelper.isByteArray(clazz)) SimpleTypeNode(TypeLiteral.BINARY_TYPE_NAME)
    else if (JavaTypesHelper.isIterableType(clazz) || JavaTypesHelper.isIteratorType(clazz) || JavaTypesHelper.isArray(clazz)) ArrayTypeNode(None)
    else if (JavaTypesHelper.isBoolean(clazz)) SimpleTypeNode(TypeLiteral.BOOLEAN_TYPE_NAME)
    else if (JavaTypesHelper.isString(clazz)
      || JavaTypesHelper.isChar(clazz)
      || JavaTypesHelper.isCharSequence(clazz)
      || JavaTypesHelper.isByte(clazz)
      || JavaTypesHelper.isEnum(clazz)
      || JavaTypesHelper.isClass(clazz)) SimpleTypeNode(TypeLiteral.STRING_TYPE_NAME)
    else if (JavaTypesHelper.isInt(clazz)
      || JavaTypesHelper.isShort(clazz)
      || JavaTypesHelper.isLong(clazz)
      || JavaTypesHelper.isBigInteger(clazz)
      || JavaTypesHelper.isBigDecimal(clazz)
      || JavaTypesHelper.isFloat(clazz)
      || JavaTypesHelper.isDouble(clazz)) SimpleTypeNode(TypeLiteral.NUMBER_TYPE_NAME)
    else if (JavaTypesHelper.isCalendar(clazz) || JavaTypesHelper.isXmlCalendar(clazz)) SimpleTypeNode(TypeLiteral.DATETIME_TYPE_NAME)
    else if (JavaTypesHelper.isTimeZone(clazz)) SimpleTypeNode(TypeLiteral.TIMEZONE_TYPE_NAME)
    else if (JavaTypesHelper.isSqlDate(clazz) || JavaTypesHelper.isDate(clazz)) SimpleTypeNode(TypeLiteral.LOCALDATETIME_TYPE_NAME)
    else ObjectTypeNode(Seq.empty)
  }

  /**
   * Every generated function body calls this name, and each call creates a new identifier.
   */
  def javaInvokeMethodName: NameIdentifier = {
    new NameIdentifier("dwjava::reflection::invoke")
  }

  override def name(): String = "java"
}
