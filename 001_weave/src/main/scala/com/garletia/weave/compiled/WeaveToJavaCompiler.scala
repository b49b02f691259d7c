/*
 * Translates a parsed weave AST into Java source with JCodeModel and compiles that source to a
 * class. compile creates the class, turns document inputs and header directives into fields and
 * constructor assignments, and adds an execute method for documents. compileExpression then
 * recurses over every expression node: each handler calls back into it for child nodes and uses
 * the codegen factories to emit Java expressions. Pattern matches and using blocks become private
 * methods on the same class, and function literals become anonymous classes. Generated code
 * reaches the evaluation context by the fixed name __ctx, so each emitted scope needs a field or
 * parameter with that name. One JCodeModel, its name counters and the constant caches live as long
 * as the compiler instance and are shared by every compile call.
 */
package com.garletia.weave.compiled

import java.io.File
import java.util.UUID

import com.helger.jcodemodel._
import com.garletia.weave.compiled.codegen.{TypesFactoryCodeGenerator, _}
import com.garletia.weave.compiled.utils.{CompilerHelper, JavaCodeCompiler}
import com.garletia.weave.grammar.{BinaryOpIdentifier, TernaryOpIdentifier, UnaryOpIdentifier, UserDefinedBinaryOpIdentifier, UserDefinedUnaryOpIdentifier}
import com.garletia.weave.model.{DefaultEvaluationContext, EvaluationContext}
import com.garletia.weave.model.service.DefaultLoggingService
import com.garletia.weave.model.structure.Namespace
import com.garletia.weave.model.values.{FunctionParameter => _, _}
import com.garletia.weave.module.reader.FileHelper
import com.garletia.weave.parser.MessageCollector
import com.garletia.weave.parser.ast.conditional.{DefaultNode, WhenNode}
import com.garletia.weave.parser.ast.functions._
import com.garletia.weave.parser.ast.header.directives._
import com.garletia.weave.parser.ast.logical.{AndNode, OrNode}
import com.garletia.weave.parser.ast.module.ModuleNode
import com.garletia.weave.parser.ast.operators.{BinaryOpNode, TernaryOpNode, UnaryOpNode}
import com.garletia.weave.parser.ast.patterns._
import com.garletia.weave.parser.ast.selectors.{ExistsSelectorNode, NullSafeNode}
import com.garletia.weave.parser.ast.structure.schema.{ClassNode, FormatNode, LocaleNode, SchemaNode, SchemaPropertyNode, UnitNode}
import com.garletia.weave.parser.ast.structure._
import com.garletia.weave.parser.ast.types.{ArrayTypeNode, ObjectTypeNode, TypeReferenceNode, SimpleTypeNode, WeaveTypeNode}
import com.garletia.weave.parser.ast.variables.{NameIdentifier, VariableReferenceNode}
import com.garletia.weave.parser.ast.{AstNode, LiteralValueAstNode}
import com.garletia.weave.runtime.{BinaryOperatorDispatcher, TernaryOperatorDispatcher, UnaryOperatorDispatcher}
import com.garletia.weave.runtime.system.SystemModule
import com.garletia.weave.scope.ScopesNavigator

import scala.collection.mutable.{Map => MutableMap}

/**
 * Names shared between the compiler and the Java code it emits.
 */
object WeaveToJavaCompiler {

  /**
   * Name of the static singleton field. systemModule reads it from SystemModule, and compile
   * declares it on generated module classes so that they are reached the same way.
   */
  def MODULE_REF: String = "MODULE$"
  /**
   * Name that every emitted context reference uses. compile declares a field with this name, and
   * fixed-arity functions take a parameter with it, which shadows the field inside their call
   * method.
   */
  def CONTEXT_VAR: String = "__ctx"
}

/**
 * The single code model held by an instance makes member names unique per instance through the
 * counters below. scopesNavigator is used only to find the variables that a match or using block
 * captures.
 */
class WeaveToJavaCompiler(scopesNavigator: ScopesNavigator) {

  /**
   * Any node type not listed below fails with a MatchError at run time. Literals map directly to
   * factory calls, while composite nodes go to the compileX helpers, which recurse back here for
   * their children.
   */
  def compileExpression(weaveClass: JDefinedClass, body: AstNode): IJExpression = {
    body match {
      // String and number literals become static fields that are reused by name; other literals
      // are inlined factory calls.
      case StringNode(value, _) => compileStringNode(weaveClass, value)
      case NumberNode(value) => compileNumberNode(weaveClass, value)
      case BooleanNode(value) => compileBooleanNode(value)
      case NullNode(_) => ValuesFactory._null
      case DateTimeNode(value) => ValuesFactory.dateTime(value)
      case TimeNode(value) => ValuesFactory.time(value)
      case LocalDateTimeNode(value) => ValuesFactory.localDateTime(value)
      case UriNode(value) => ValuesFactory.uri(value)
      case TimeZoneNode(value) => ValuesFactory.timeZone(value)
      case PeriodNode(value) => ValuesFactory.period(value)
      case RegexNode(value) => ValuesFactory.regex(value)
      case LocalDateNode(value, format) => compileLocalDateNode(value, format)
      case AndNode(lhs, rhs) => compileAndNode(weaveClass, lhs, rhs)
      case OrNode(lhs, rhs) => compileOrNode(weaveClass, lhs, rhs)
      case RangeNode(start, end) => compileRangeNode(weaveClass, start, end)
      case LocalTimeNode(value) => ValuesFactory.localTime(value)
      case ArrayNode(elements) => compileArrayNode(weaveClass, elements)
      case ObjectNode(elements) => compileObjectNode(weaveClass, elements)
      case KeyValuePairNode(key, value, _) => compileKeyValuePairNode(weaveClass, key, value)
      case KeyNode(keyName, ns, attr, _) => compileKeyNode(weaveClass, keyName, ns, attr)
      case AttributesNode(attrs) => compileAttributesNode(weaveClass, attrs)
      case NameNode(keyName, ns) => compileNameNode(weaveClass, keyName, ns)
      case NameValuePairNode(key, value, _) => compileNameValuePairNode(weaveClass, key, value)
      // Refers to the public field that compileHeader declares for a namespace directive with this
      // prefix, escaped the same way.
      case NamespaceNode(prefix, _) => JExpr.ref(toJavaValidIdentifier(prefix.name))
      case wtn: WeaveTypeNode => compileWeaveTypeNode(weaveClass, wtn)
      case SchemaNode(properties) => compileSchemaNode(weaveClass, properties)
      // A plain name reference, so it resolves to whichever generated field, parameter or local
      // carries the escaped name in the enclosing Java scope.
      case VariableReferenceNode(varName) => compileReference(varName)
      case BinaryOpNode(opId, lhs, rhs) => compileBinaryOpNode(weaveClass, opId, lhs, rhs)
      case UnaryOpNode(opId, rhs) => compileUnaryOpNode(weaveClass, opId, rhs)
      case TernaryOpNode(opId, first, second, third) => compileTernaryOpNode(weaveClass, opId, first, second, third)
      case un@UsingNode(vars, expr) => compileUsingNode(weaveClass, vars, expr, un)
      case FunctionNode(params, funcBody, _) => compileFunctionNode(weaveClass, params, funcBody)
      case wn: WhenNode => compileWhenNode(weaveClass, wn)
      case FunctionCallNode(func, args) => compileFunctionCallNode(weaveClass, func, args)
      case NullSafeNode(selector) => WeaveExpression.nullSafe(compileExpression(weaveClass, selector), contextField)
      case ExistsSelectorNode(selectable) => WeaveExpression.exists(compileExpression(weaveClass, selectable), contextField)
      case StringInterpolationNode(elements, _) => compileStringInterpolation(weaveClass, elements)
      case DefaultNode(lhs, rhs) => compileDefault(weaveClass, lhs, rhs)
      case pn@PatternMatcherNode(value, patterns, _) => compilePatternNode(weaveClass, pn, value, patterns)
    }
  }

  /**
   * Emits a private matchN method that takes the matched value followed by each captured variable,
   * builds an if / else-if chain with one branch per pattern in source order, and returns a call
   * to that method. Each branch returns the result of invoking the pattern's body, compiled as a
   * one-parameter function bound to the pattern's name. For example, a type pattern followed by a
   * default gives if (typePattern.matches(__matchedValue, __ctx)) return ...; else return ...;.
   */
  def compilePatternNode(weaveClass: JDefinedClass, pn: PatternMatcherNode, value: AstNode, patterns: PatternExpressionsNode): JInvocation = {
    // Variables that the match reads from enclosing scopes. The generated method is a separate
    // Java method, so they are passed in as parameters with the same names.
    val referencedVars = CompilerHelper.calculateVariableDependenciesOf(pn, scopesNavigator)
    val method = weaveClass.method(JMod.PRIVATE, classOf[Value[_]], "match" + matchCounter.next())
    val matchedValue = method.param(classOf[Value[_]], "__matchedValue")
    referencedVars.foreach(refVar => method.param(classOf[Value[_]], refVar))
    val methodBody = method.body()
    // Stays null until the first non-default pattern opens the if; later patterns attach as
    // else-if branches.
    var conditional: JConditional = null
    var hasDefault = false
    patterns.patterns.foreach {
      case RegexPatternNode(pattern, name, function, _) =>
        val conditionMatching = PatternsFactory.createRegexPattern(compileExpression(weaveClass, pattern)).invoke("matches").arg(JExpr.ref(matchedValue)).arg(contextField)
        conditional = if (conditional == null) {
          methodBody._if(conditionMatching)
        } else {
          conditional._elseif(conditionMatching)
        }
        val thenBlock = conditional._then()
        // The regex body is called with the result of matching the pattern against the value, not
        // with the value itself, and the pattern expression is compiled a second time for this.
        thenBlock._return(FunctionInvoker.call(
          compileExpression(weaveClass, FunctionNode(FunctionParameters(Seq(FunctionParameter(name))), function)),
          Seq(PatternsFactory.regexMatch(JExpr.ref(matchedValue), compileExpression(weaveClass, pattern), contextField)),
          contextField))
      case TypePatternNode(pattern, name, function, _) =>
        val conditionMatching = PatternsFactory.createTypePattern(compileExpression(weaveClass, pattern)).invoke("matches").arg(JExpr.ref(matchedValue)).arg(contextField)
        conditional = if (conditional == null) {
          methodBody._if(conditionMatching)
        } else {
          conditional._elseif(conditionMatching)
        }
        val thenBlock = conditional._then()
        thenBlock._return(FunctionInvoker.call(
          compileExpression(weaveClass, FunctionNode(FunctionParameters(Seq(FunctionParameter(name))), function)),
          Seq(JExpr.ref(matchedValue)),
          contextField))
      case LiteralPatternNode(pattern, name, function, _) =>
        val conditionMatching = PatternsFactory.createLiteralPattern(compileExpression(weaveClass, pattern)).invoke("matches").arg(JExpr.ref(matchedValue)).arg(contextField)
        conditional = if (conditional == null) {
          methodBody._if(conditionMatching)
        } else {
          conditional._elseif(conditionMatching)
        }
        val thenBlock = conditional._then()
        thenBlock._return(FunctionInvoker.call(
          compileExpression(weaveClass, FunctionNode(FunctionParameters(Seq(FunctionParameter(name))), function)),
          Seq(JExpr.ref(matchedValue)),
          contextField))
      case ExpressionPatternNode(pattern, name, function, _) =>
        // The guard is itself compiled as a one-parameter function bound to the pattern name, so
        // the condition can refer to the matched value by that name.
        val conditionMatching = PatternsFactory.createExpressionPattern(
          compileExpression(weaveClass, FunctionNode(FunctionParameters(Seq(FunctionParameter(name))), pattern)))
          .invoke("matches").arg(JExpr.ref(matchedValue)).arg(contextField)

        conditional = if (conditional == null) {
          methodBody._if(conditionMatching)
        } else {
          conditional._elseif(conditionMatching)
        }
        val thenBlock = conditional._then()
        thenBlock._return(FunctionInvoker.call(
          compileExpression(weaveClass, FunctionNode(FunctionParameters(Seq(FunctionParameter(name))), function)),
          Seq(JExpr.ref(matchedValue)),
          contextField))

      case DefaultPatternNode(function, name, _) =>
        // If no conditional exists yet, the default's return goes straight into the method body;
        // otherwise it becomes the final else.
        val defaultBlock = if (conditional == null) methodBody else conditional._else()
        defaultBlock._return(
          FunctionInvoker.call(compileExpression(weaveClass, FunctionNode(FunctionParameters(Seq(FunctionParameter(name))), function)),
            Seq(JExpr.ref(matchedValue)), contextField))
        hasDefault = true
      case _ =>
    }
    // Without a default, a value that no pattern matches reaches a final else that throws
    // RuntimeException at run time.
    if (!hasDefault) {
      conditional._else()._throw(JExpr._new(cm.directClass(classOf[RuntimeException].getName)).arg("Pattern with no default."))
    }
    // Arguments follow the order in which the parameters were declared: the matched value first,
    // then the captured variables.
    val invoke = JExpr.invoke(method)
    invoke.arg(compileExpression(weaveClass, value))
    referencedVars.foreach(refVar => invoke.arg(JExpr.ref(refVar)))
    invoke
  }

  /**
   * Works like compilePatternNode: captured variables become parameters of a private __usingN
   * method. Each using variable becomes a local initialised from its assigned value.
   */
  def compileUsingNode(weaveClass: JDefinedClass, vars: UsingVariableAssignments, expr: AstNode, un: UsingNode): JInvocation = {
    val exprClosure = CompilerHelper.calculateVariableDependenciesOf(un, scopesNavigator)
    // The counter makes each method name unique within this compiler instance: __using0, __using1
    // and so on.
    val method = weaveClass.method(JMod.PRIVATE, classOf[Value[_]], s"__using${usingMethodCounter.next}")
    exprClosure.foreach(arg => {
      method.param(classOf[Value[_]], arg)
    })
    val methodBody = method.body()
    // Locals are declared in assignment order, so a later assignment's expression can use an
    // earlier variable as a Java local.
    vars.assignmentSeq.foreach(arg => {
      methodBody.decl(cm.directClass(classOf[Value[_]].getName), arg.name.name, compileExpression(weaveClass, arg.value))
    })
    // compileBlock ends the method with return statements, one per branch when the body is a when
    // expression.
    compileBlock(weaveClass, methodBody, expr)
    val methodCall = JExpr.invoke(method)
    exprClosure.foreach(arg => {
      methodCall.arg(JExpr.ref(arg))
    })
    methodCall
  }

  /**
   * Both ends are converted to Java ints through the context before the range value is built.
   */
  def compileRangeNode(weaveClass: JDefinedClass, start: AstNode, end: AstNode): IJExpression = {
    ValuesFactory.range(intExpression(weaveClass, start), intExpression(weaveClass, end))
  }

  /**
   * Emits Java ||, so the right side is evaluated only when the left converts to false; the Java
   * boolean is wrapped back into a value.
   */
  def compileOrNode(weaveClass: JDefinedClass, lhs: AstNode, rhs: AstNode): IJExpression = {
    ValuesFactory.bool(JOp.cor(booleanExpression(weaveClass, lhs), booleanExpression(weaveClass, rhs)))
  }

  /**
   * Emits Java &&, so the right side is evaluated only when the left converts to true.
   */
  def compileAndNode(weaveClass: JDefinedClass, lhs: AstNode, rhs: AstNode): IJExpression = {
    ValuesFactory.bool(JOp.cand(booleanExpression(weaveClass, lhs), booleanExpression(weaveClass, rhs)))
  }

  /**
   * A missing format is treated as unknown and produces a plain local date.
   */
  def compileLocalDateNode(literalValue: String, format: Option[LocalDateFormat]): IJExpression = {
    format.getOrElse(FromUnknownLocalDateFormat) match {
      case FromOrdinalLocalDateFormat => ValuesFactory.localOrdinalDate(literalValue)
      case FromWeekLocalDateFormat => ValuesFactory.localWeekDate(literalValue)
      case FromUnknownLocalDateFormat => ValuesFactory.localDate(literalValue)
    }
  }

  /**
   * String.toBoolean accepts only true or false, ignoring case, and throws
   * IllegalArgumentException for anything else. The result is one of two shared constant
   * expressions, not a new value.
   */
  def compileBooleanNode(value: String): IJExpression = {
    if (value.toBoolean) {
      ValuesFactory.booleanTrue
    } else {
      ValuesFactory.booleanFalse
    }
  }

  /**
   * Infinite 0, 1, 2, ... sequences. constantCounter is shared by number and string constants, so
   * a first number literal followed by a first string literal gets suffixes 0 and 1.
   */
  private val constantCounter = Stream.from(0).iterator
  private val usingMethodCounter = Stream.from(0).iterator
  private val matchCounter = Stream.from(0).iterator
  private val dispatcherCounter = Stream.from(0).iterator
  /**
   * Maps a number literal's text to the field name chosen for it. Keys are raw text, so 42 and
   * 42.0 get different names.
   */
  private val numbersCache: MutableMap[String, String] = MutableMap()

  /**
   * The cache ignores weaveClass, so each class that uses a cached name declares its own static
   * field under it.
   */
  def compileNumberNode(weaveClass: JDefinedClass, value: String): JFieldRef = {
    // The first time, say, 42 is seen, it takes the next counter value, for example
    // _CONSTANT_NUMBER_VALUE3; every later 42 reuses that name.
    val varName = numbersCache.getOrElseUpdate(value, s"_CONSTANT_NUMBER_VALUE${constantCounter.next()}")
    // The field is added only once per class, so repeated literals in one class share a single
    // static value built at class initialisation.
    if (!weaveClass.fields().containsKey(varName)) {
      weaveClass.field(JMod.PRIVATE | JMod.STATIC, classOf[Value[_]], varName, ValuesFactory.number(value))
    }
    JExpr.ref(varName)
  }

  /**
   * Same scheme as numbersCache, keyed by the raw string text.
   */
  private val stringsCache: MutableMap[String, String] = MutableMap()

  def compileStringNode(weaveClass: JDefinedClass, value: String): JFieldRef = {
    val varName = stringsCache.getOrElseUpdate(value, s"_CONSTANT_STR_VALUE${constantCounter.next()}")
    if (!weaveClass.fields().containsKey(varName)) {
      weaveClass.field(JMod.PRIVATE | JMod.STATIC, classOf[Value[_]], varName, ValuesFactory.string(value))
    }
    JExpr.ref(varName)
  }

  def compileDefault(weaveClass: JDefinedClass, lhs: AstNode, rhs: AstNode): IJExpression = {
    WeaveExpression.default(compileExpression(weaveClass, lhs), compileExpression(weaveClass, rhs), contextField)
  }

  /**
   * Joins the segments with +: literal segments become Java string literals, and every other
   * segment is converted with toString through the context. For example, a, x, b becomes "a" +
   * toString(x, __ctx) + "b". An empty element list makes reduce throw
   * UnsupportedOperationException.
   */
  def compileStringInterpolation(weaveClass: JDefinedClass, elements: Seq[AstNode]): JInvocation = {
    val resultStringExpression = elements.map {
      case StringNode(value, _) => JExpr.lit(value)
      case n: AstNode => stringExpression(weaveClass, n)
    }.reduce((x1: IJExpression, x2: IJExpression) => JOp.plus(x1, x2))
    ValuesFactory.string(resultStringExpression)
  }

  /**
   * Compiles a node and converts the resulting value to a Java int through the context; range ends
   * use it.
   */
  def intExpression(weaveClass: JDefinedClass, start: AstNode) = {
    ValueToJava.toInt(compileExpression(weaveClass, start), contextField)
  }

  /**
   * Compiles a node and converts the resulting value to a Java String through the context;
   * interpolation segments use it.
   */
  def stringExpression(weaveClass: JDefinedClass, start: AstNode) = {
    ValueToJava.toString(compileExpression(weaveClass, start), contextField)
  }

  /**
   * Built-in operators are looked up on the system module under the operator object's class simple
   * name minus its last character, which is the '$' of a Scala object class; for example, Foo$
   * gives field Foo. User-defined operators are dispatched by name alone. Each call site gets its
   * own static dispatcher field, numbered with dispatcherCounter, and the emitted call is
   * execute(__ctx, operand).
   */
  def compileUnaryOpNode(weaveClass: JDefinedClass, opId: UnaryOpIdentifier, lhs: AstNode): JInvocation = {
    val opIdName = opId.getClass.getSimpleName
    val dispatcher = opId match {
      case _: UserDefinedUnaryOpIdentifier => OperatorDispatcherHelper.unaryOp(opId.name)
      case _ => OperatorDispatcherHelper.unaryOp(moduleReference(systemModule, opIdName.substring(0, opIdName.length - 1)), opId.name)
    }
    val field = weaveClass.field(JMod.PRIVATE | JMod.STATIC, classOf[UnaryOperatorDispatcher], s"__${opIdName}Dispatcher${dispatcherCounter.next()}", dispatcher)
    JExpr.invoke(field, "execute").arg(contextField).arg(compileExpression(weaveClass, lhs))
  }

  /**
   * Same scheme as compileUnaryOpNode, with both operands passed after the context. Each
   * occurrence still declares a new static dispatcher field.
   */
  def compileBinaryOpNode(weaveClass: JDefinedClass, opId: BinaryOpIdentifier, lhs: AstNode, rhs: AstNode): JInvocation = {
    val opIdName = opId.getClass.getSimpleName
    val dispatcher = opId match {
      case _: UserDefinedBinaryOpIdentifier => OperatorDispatcherHelper.binaryOp(opId.name)
      case _ => OperatorDispatcherHelper.binaryOp(moduleReference(systemModule, opIdName.substring(0, opIdName.length - 1)), opId.name)
    }
    val field = weaveClass.field(JMod.PRIVATE | JMod.STATIC, classOf[BinaryOperatorDispatcher], s"__${opIdName}Dispatcher${dispatcherCounter.next()}", dispatcher)
    JExpr.invoke(field, "execute").arg(contextField).arg(compileExpression(weaveClass, lhs)).arg(compileExpression(weaveClass, rhs))
  }

  /**
   * Only system-module ternary operators are handled; there is no user-defined branch.
   */
  def compileTernaryOpNode(weaveClass: JDefinedClass, opId: TernaryOpIdentifier, first: AstNode, second: AstNode, third: AstNode): JInvocation = {
    val opIdName = opId.getClass.getSimpleName
    val dispatcher = OperatorDispatcherHelper.ternaryOp(moduleReference(systemModule, opIdName.substring(0, opIdName.length - 1)), opId.name)
    val field = weaveClass.field(JMod.PRIVATE | JMod.STATIC, classOf[TernaryOperatorDispatcher], s"__${opIdName}Dispatcher${dispatcherCounter.next()}", dispatcher)
    JExpr.invoke(field, "execute").arg(contextField).arg(compileExpression(weaveClass, first)).arg(compileExpression(weaveClass, second)).arg(compileExpression(weaveClass, third))
  }

  def compileNameValuePairNode(weaveClass: JDefinedClass, key: AstNode, value: AstNode): JInvocation = {
    ValuesFactory.attr(compileExpression(weaveClass, key), compileExpression(weaveClass, value))
  }

  /**
   * The callee is compiled like any other expression, so a reference, a function literal or
   * another call all work. Arguments are compiled in order and passed along with the context.
   */
  def compileFunctionCallNode(weaveClass: JDefinedClass, astNode: AstNode, args: FunctionCallParametersNode): JInvocation = {
    val functionExpression = compileExpression(weaveClass, astNode)
    FunctionInvoker.call(functionExpression, args.args.map(arg => compileExpression(weaveClass, arg)), contextField)
  }

  /**
   * Emits a Java ?: expression, so only the chosen branch is evaluated; compileBlock handles when
   * nodes as statements instead.
   */
  def compileWhenNode(weaveClass: JDefinedClass, whenNode: WhenNode): IJExpression = {
    JOp.cond(booleanExpression(weaveClass, whenNode.condition), compileExpression(weaveClass, whenNode.when), compileExpression(weaveClass, whenNode.otherwise))
  }

  /**
   * Emits an anonymous subclass of a function base class whose call method holds the compiled
   * body. A new instance of it is then wrapped, together with per-parameter metadata (name,
   * optional compiled type, optional compiled default), in a function value.
   */
  def compileFunctionNode(weaveClass: JDefinedClass, params: FunctionParameters, funcBody: AstNode): JInvocation = {
    val paramsSize = params.paramList.size
    // Beyond the fixed-arity function classes the parameters arrive as an array
    val clazz = if (paramsSize > FunctionConstants.MAX_PARAMS) {
      val result = cm.anonymousClass(cm.directClass(classOf[WeaveFunction].getName))
      val method = result.method(JMod.PUBLIC, classOf[Value[_]], "call")
      val body = method.body()
      // This call method has no __ctx parameter, so context references in the body resolve to the
      // enclosing class's field.
      val paramsParam = method.param(classOf[Array[Value[_]]], "__params")
      params.paramList.zipWithIndex.foreach {
        case (param, index) =>
          // Each parameter becomes a local read from its array slot; for example, the third
          // parameter is __params[2].
          body.decl(cm.directClass(classOf[Value[_]].getName), param.variable.name, paramsParam.component(index))
      }
      compileBlock(weaveClass, body, funcBody)
      result
    } else {
      // The base class name carries the arity; for example, two parameters select WeaveFunction2.
      val result = cm.anonymousClass(cm.directClass(classOf[WeaveFunction].getName + params.paramList.size))
      val method = result.method(JMod.PUBLIC, classOf[Value[_]], "call")
      val body = method.body()
      // Declared first so that the context is always the leading argument, followed by the
      // parameters in declaration order.
      method.param(classOf[EvaluationContext], "__ctx")
      params.paramList.foreach(param => method.param(classOf[Value[_]], param.variable.name))
      compileBlock(weaveClass, body, funcBody)
      result
    }

    ValuesFactory.function(paramsSize, JExpr._new(clazz), params.paramList.map(param => {
      val compiledType: Option[IJExpression] = param.wtype.map(compileExpression(weaveClass, _))
      val compiledDefaultArg: Option[IJExpression] = param.defaultValue.map(compileExpression(weaveClass, _))
      ValuesFactory.functionParameter(param.variable.name, compiledType, compiledDefaultArg)
    }))
  }

  /**
   * The builder is reassigned after each property, so the calls chain in property order. A
   * property node type not listed here throws MatchError.
   */
  def compileSchemaNode(weaveClass: JDefinedClass, properties: Seq[SchemaPropertyNode]): IJExpression = {
    var schema: SchemaBuilder = TypesFactory.schema
    properties.foreach {
      case ClassNode(value) => schema = schema.withClass(compileExpression(weaveClass, value))
      case FormatNode(value) => schema = schema.withFormat(compileExpression(weaveClass, value))
      case LocaleNode(value) => schema = schema.withLocale(compileExpression(weaveClass, value))
      case UnitNode(value) => schema = schema.withUnit(compileExpression(weaveClass, value))
    }
    schema.expression
  }

  /**
   * Object, array and simple types resolve to fields of the system module, with simple type ids
   * lowercased (String becomes string); a type reference resolves by name. An attached schema
   * wraps the result through compileTypeWithSchema.
   */
  def compileWeaveTypeNode(weaveClass: JDefinedClass, wtn: WeaveTypeNode): IJExpression = {
    wtn match {
      case ObjectTypeNode(_, asSchema) =>
        var typeRef: IJExpression = moduleReference(systemModule, "object")
        if (asSchema.isDefined) {
          typeRef = compileTypeWithSchema(typeRef, weaveClass, asSchema)
        }
        typeRef
      case ArrayTypeNode(_, asSchema) =>
        var typeRef: IJExpression = moduleReference(systemModule, "array")
        if (asSchema.isDefined) {
          typeRef = compileTypeWithSchema(typeRef, weaveClass, asSchema)
        }
        typeRef
      case SimpleTypeNode(typeId, asSchema) =>
        var typeRef: IJExpression = moduleReference(systemModule, typeId.toLowerCase)
        if (asSchema.isDefined) {
          typeRef = compileTypeWithSchema(typeRef, weaveClass, asSchema)
        }
        typeRef
      case TypeReferenceNode(variable, asSchema) =>
        var typeRef: IJExpression = compileReference(variable)
        if (asSchema.isDefined) {
          typeRef = compileTypeWithSchema(typeRef, weaveClass, asSchema)
        }
        typeRef
    }
  }

  /**
   * Called only when asSchema is defined; get on None would throw NoSuchElementException.
   */
  def compileTypeWithSchema(typeRef: IJExpression, weaveClass: JDefinedClass, asSchema: Option[SchemaNode]): JInvocation = {
    ValuesFactory._type(typeRef, ValuesFactory.schema(compileExpression(weaveClass, asSchema.get)))
  }

  /**
   * Only literal names compile; any other name node throws MatchError. When a namespace is
   * present, the qualified name carries the compiled namespace expression.
   */
  def compileNameNode(weaveClass: JDefinedClass, keyName: AstNode, ns: Option[AstNode]): JInvocation = {
    keyName match {
      case e: LiteralValueAstNode =>
        if (ns.isDefined) {
          ValuesFactory.attrName(ValuesFactory.qName(e.literalValue, compileExpression(weaveClass, ns.get)))
        } else {
          ValuesFactory.attrName(ValuesFactory.qName(e.literalValue))
        }
    }
  }

  /**
   * The static attribute factory is chosen only when every element is an unconditional name-value
   * pair. A conditional pair, or any other node, switches the whole list to the dynamic builder.
   */
  def compileAttributesNode(weaveClass: JDefinedClass, attrs: Seq[AstNode]): IJExpression = {
    val isDynamic = attrs.exists {
      case NameValuePairNode(_, _, cond) => cond.isDefined
      case _ => true
    }
    if (isDynamic) {
      var attributesInvoke = ValuesFactory.dynamicAttrs
      attrs.foreach {
        // Conditional pairs are added with their condition converted to a Java boolean; any other
        // node is added wholesale through addAll.
        case nvp@NameValuePairNode(_, _, cond) =>
          if (cond.isDefined) {
            attributesInvoke = attributesInvoke.addConditional(compileExpression(weaveClass, nvp), booleanExpression(weaveClass, cond.get))
          } else {
            attributesInvoke = attributesInvoke.add(compileExpression(weaveClass, nvp))
          }
        case n@_ =>
          attributesInvoke = attributesInvoke.addAll(compileExpression(weaveClass, n))
      }
      attributesInvoke.expression
    } else {
      ValuesFactory.staticAttrs(attrs.map(attr => compileExpression(weaveClass, attr)))
    }
  }

  /**
   * Like compileNameNode, only literal key names compile; the namespace and attributes are
   * attached when present.
   */
  def compileKeyNode(weaveClass: JDefinedClass, keyName: AstNode, ns: Option[AstNode], attrs: Option[AstNode]): JInvocation = {
    keyName match {
      case lvan: LiteralValueAstNode =>
        val qName = if (ns.isDefined) {
          ValuesFactory.qName(lvan.literalValue, compileExpression(weaveClass, ns.get))
        } else {
          ValuesFactory.qName(lvan.literalValue)
        }
        if (attrs.isDefined) {
          ValuesFactory.key(qName, compileExpression(weaveClass, attrs.get))
        } else {
          ValuesFactory.key(qName)
        }
    }

  }

  def compileKeyValuePairNode(weaveClass: JDefinedClass, key: AstNode, value: AstNode): JInvocation = {
    ValuesFactory.keyValuePair(compileExpression(weaveClass, key), compileExpression(weaveClass, value))
  }

  /**
   * Same static-versus-dynamic choice as compileAttributesNode, applied to key-value pairs.
   */
  def compileObjectNode(weaveClass: JDefinedClass, elements: Seq[AstNode]): IJExpression = {
    val isDynamic = elements.exists {
      case KeyValuePairNode(_, _, cond) => cond.isDefined
      case _ => true
    }
    if (isDynamic) {
      var objectCall = ValuesFactory.dynamicObject
      elements.foreach {
        case kvp: KeyValuePairNode =>
          if (kvp.cond.isDefined) {
            objectCall.addConditional(compileExpression(weaveClass, kvp), booleanExpression(weaveClass, kvp.cond.get))
          } else {
            objectCall.add(compileExpression(weaveClass, kvp))
          }
        case n: AstNode =>
          objectCall = objectCall.addAll(compileExpression(weaveClass, n))
      }
      objectCall.expression
    } else {
      ValuesFactory.staticObject(elements.map(node => compileExpression(weaveClass, node)))
    }
  }

  /**
   * Only ConditionalNode elements make an array dynamic. Two plain elements use the static
   * factory, while a single ConditionalNode among them moves every element to the builder.
   */
  def compileArrayNode(weaveClass: JDefinedClass, nodes: Seq[AstNode]): IJExpression = {
    val isDynamic = nodes.exists {
      case _: ConditionalNode => true
      case _ => false
    }
    if (isDynamic) {
      var arrayCall = ValuesFactory.dynamicArray
      nodes.foreach {
        case cn: ConditionalNode =>
          arrayCall = arrayCall.addConditional(compileExpression(weaveClass, cn.value), booleanExpression(weaveClass, cn.cond))
        case n: AstNode =>
          arrayCall = arrayCall.add(compileExpression(weaveClass, n))
      }
      arrayCall.expression
    } else {
      ValuesFactory.staticArray(nodes.map(node => compileExpression(weaveClass, node)))
    }

  }

  def compileReference(variable: NameIdentifier): JFieldRef = {
    JExpr.ref(toJavaValidIdentifier(variable.name))
  }

  /**
   * Includes the literals true, false and null, which cannot be used as identifiers either.
   */
  val JAVA_KEYWORDS: Set[String] = Set(
    "abstract",
    "assert",
    "boolean",
    "break",
    "byte",
    "case",
    "catch",
    "char",
    "class",
    "const",
    "continue",
    "default",
    "do",
    "double",
    "else",
    "enum",
    "extends",
    "false",
    "final",
    "finally",
    "float",
    "for",
    "goto",
    "if",
    "implements",
    "import",
    "instanceof",
    "int",
    "interface",
    "long",
    "native",
    "new",
    "null",
    "package",
    "private",
    "protected",
    "public",
    "return",
    "short",
    "static",
    "strictfp",
    "super",
    "switch",
    "synchronized",
    "this",
    "throw",
    "throws",
    "transient",
    "true",
    "try",
    "void",
    "volatile",
    "while")

  /**
   * Strips one leading colon, then prefixes an underscore to Java keywords: :class becomes _class,
   * if becomes _if, and foo stays foo. Declarations and references both pass through here, so they
   * keep matching.
   */
  def toJavaValidIdentifier(name: String): String = {
    var validName = name
    if (name.startsWith(":")) {
      validName = name.substring(1)
    }
    if (JAVA_KEYWORDS.contains(validName)) {
      "_" + validName
    } else {
      validName
    }
  }

  /**
   * Emits field access on the module expression with the name escaped; for example, type id string
   * reads SystemModule.MODULE$.string.
   */
  def moduleReference(module: IJExpression, name: String): JFieldRef = {
    module.ref(toJavaValidIdentifier(name))
  }

  def systemModule(): IJExpression = {
    cm.directClass(classOf[SystemModule].getName).staticRef(WeaveToJavaCompiler.MODULE_REF)
  }

  /**
   * Converts a compiled value to a Java boolean through the context, for use in Java conditions,
   * && and ||.
   */
  def booleanExpression(weaveClass: JDefinedClass, condition: AstNode): JInvocation = {
    ValueToJava.toBoolean(compileExpression(weaveClass, condition), contextField)
  }

  def contextField(): JFieldRef = {
    JExpr.ref(WeaveToJavaCompiler.CONTEXT_VAR)
  }

  def toPrefixVariableName(prefix: String): String = {
    s"__PREFIX__${prefix}"
  }

  /**
   * Writes a node as statements. Nested when nodes become if / else blocks, recursing on both
   * branches, and any other node ends the block with a return, so every path through the emitted
   * method returns.
   */
  def compileBlock(weaveClass: JDefinedClass, block: JBlock, astNode: AstNode): Unit = {
    astNode match {
      case WhenNode(whenBody, condition, otherwise, _) =>
        val ifStmt = block._if(booleanExpression(weaveClass, condition))
        compileBlock(weaveClass, ifStmt._then(), whenBody)
        compileBlock(weaveClass, ifStmt._else(), otherwise)
      case _ =>
        block._return(compileExpression(weaveClass, astNode))
    }
  }

  /**
   * Adds the public execute method, which returns the compiled root expression.
   */
  def compileBody(weaveClass: JDefinedClass, body: AstNode): JReturn = {
    val executeMethod = weaveClass.method(JMod.PUBLIC, classOf[Value[_]], "execute")
    val executeMethodBody = executeMethod.body()
    executeMethodBody._return(compileExpression(weaveClass, body))
  }

  /**
   * Function and var directives become public fields that are assigned in the constructor, after
   * the statements compile has already added. Namespace and type directives become public final
   * fields with initialisers. Import, output and version directives, and any other node, emit
   * nothing.
   */
  def compileHeader(weaveClass: JDefinedClass, constructorBody: JBlock, directives: Seq[AstNode]): Unit = {
    directives.foreach {
      case imp: ImportDirective =>
      //no-op
      case FunctionDirectiveNode(variable, literalFunc) =>
        val field = weaveClass.field(JMod.PUBLIC, classOf[Value[_]], toJavaValidIdentifier(variable.name))
        constructorBody.assign(field, compileExpression(weaveClass, literalFunc))
      case NamespaceDirective(prefix, uri) =>
        val namespaceInvoke = ValuesFactory.namespace(prefix.name, uri.literalValue)
        val field = weaveClass.field(JMod.PUBLIC | JMod.FINAL, classOf[Namespace], toJavaValidIdentifier(prefix.name), namespaceInvoke)

      case TypeDirective(variable, typeExpression) =>

        weaveClass.field(JMod.PUBLIC | JMod.FINAL, classOf[TypeValue], toJavaValidIdentifier(variable.name), compileExpression(weaveClass, typeExpression))
      case VarDirective(variable, value, _) =>
        val field = weaveClass.field(JMod.PUBLIC, classOf[Value[_]], toJavaValidIdentifier(variable.name))
        constructorBody.assign(field, compileExpression(weaveClass, value))
      case OutputDirective(_, _, wtype) =>
      //no-op
      case VersionDirective(version, _) =>
      //no-op
      case _ =>
      //no-op
    }
  }

  /**
   * One code model per instance; every factory below emits into it, and each compile call adds
   * another class to it.
   */
  private val cm = new JCodeModel()
  private val ValuesFactory = new ValuesFactoryCodeGenerator(cm)
  private val PatternsFactory = new PatternsFactoryCodeGenerator(cm)
  private val OperatorDispatcherHelper = new OperatorDispatcherFactoryCodeGenerator(cm)
  private val ValueToJava = new ValueToJavaCodeGenerator(cm)
  private val TypesFactory = new TypesFactoryCodeGenerator(cm)
  private val WeaveExpression = new ExpressionEvaluatorCodeBuilder(cm)
  private val FunctionInvoker = new FunctionInvokerCodeGenerator(cm)

  /**
   * Builds the class for a document or a module in the shared model, writes the model's source to
   * a fresh temp folder, compiles it and reports problems to messageCollector. The folder is
   * deleted whether compilation returns or throws.
   */
  def compile(fullQN: String, astNode: AstNode, messageCollector: MessageCollector): Option[Class[_]] = {
    // JCodeModel throws if this instance has already defined a class with the same name.
    val weaveClass = cm._class(fullQN)
    val constructor = weaveClass.constructor(JMod.PUBLIC)
    astNode match {
      case DocumentNode(header, root) =>
        // A compiled mapping runs through the DWMapping interface its class implements; a module
        // has no execute and implements none.
        weaveClass._implements(classOf[DWMapping])
        // Names of the declared inputs, in directive order; each becomes a private field.
        val inputs = header.directives.flatMap {
          case InputDirective(name, _, _, _) =>
            Some(name.name)
          case _ => None
        }
        val contextField = weaveClass.field(JMod.PRIVATE, classOf[EvaluationContext], WeaveToJavaCompiler.CONTEXT_VAR)
        val mapParam = constructor.param(classOf[java.util.Map[_, _]], "values")
        val contextParam = constructor.param(classOf[EvaluationContext], "ctx")
        // The context is assigned first, because the input and header assignments appended after
        // it may read __ctx.
        constructor.body().assign(contextField, contextParam)
        inputs.foreach(input => {
          val field = weaveClass.field(JMod.PRIVATE, classOf[Value[_]], input)
          // Each input is read from the constructor's map by its name and cast to Value; a key the
          // map lacks leaves the field null.
          constructor.body().assign(field, JExpr.cast(cm.ref(classOf[Value[_]]), mapParam.invoke("get").arg(input)))
        })
        compileHeader(weaveClass, constructor.body(), header.directives)
        compileBody(weaveClass, root)
      case ModuleNode(name, elements: Seq[AstNode]) =>
        // Var initialisers that run operators, defaults or selectors read the context field.
        weaveClass.field(JMod.PRIVATE, classOf[EvaluationContext], WeaveToJavaCompiler.CONTEXT_VAR,
          JExpr._new(cm.ref(classOf[DefaultEvaluationContext])).arg(cm.directClass(DefaultLoggingService.getClass.getName).staticRef(WeaveToJavaCompiler.MODULE_REF)))
        compileHeader(weaveClass, constructor.body(), elements)
        // A static MODULE$ instance lets the module be reached the same way as the system module.
        // Creating that instance runs the constructor, and with it the var and function
        // assignments.
        weaveClass.field(JMod.STATIC, weaveClass, WeaveToJavaCompiler.MODULE_REF, JExpr._new(weaveClass)).javadoc().append(s"Module reference for ${name}")
    }
    // A random folder name keeps repeated or concurrent builds from sharing a directory.
    val srcFolder = new File(FileHelper.tmpdir, UUID.randomUUID().toString)
    srcFolder.mkdirs()
    // Writes source for every class in the shared model, not only the one defined in this call.
    cm.build(srcFolder)
    try {
      // Passes the first entry that listFiles returns to the Java compiler, and its result becomes
      // compile's result.
      new JavaCodeCompiler().compile(srcFolder.listFiles()(0), messageCollector)
    }
    finally {
      FileHelper.deleteDirectory(srcFolder)
    }
  }
}
