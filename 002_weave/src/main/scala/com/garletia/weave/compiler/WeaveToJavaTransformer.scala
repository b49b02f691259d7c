/*
 * Turns a parsed Weave document or module into Java source with JCodeModel, then compiles that
 * source into a class. compile creates the class. For a mapping it adds a constructor that fills
 * input fields from a map, and compileHeader adds namespace and var fields. compileBody then adds
 * an execute method that returns the compiled body. compileExpression maps each AST node to a
 * JCodeModel expression, mostly a static call on ValuesFactory. Along the way it may add constant
 * fields, condition methods or anonymous function classes to the class. The code model, the name
 * counter and the constant caches belong to the instance, so they are shared by every compile call
 * on it.
 */
package com.garletia.weave.compiler

import java.io.File

import com.helger.jcodemodel._
import com.garletia.weave.DWMapping
import com.garletia.weave.grammar.{AdditionOpId, LessOrEqualThanOpId, SubtractionOpId}
import com.garletia.weave.model.structure.Namespace
import com.garletia.weave.model.values._
import com.garletia.weave.parser.MessageCollector
import com.garletia.weave.parser.ast.conditional.WhenNode
import com.garletia.weave.parser.ast.functions.{FunctionCallNode, FunctionNode}
import com.garletia.weave.parser.ast.header.directives._
import com.garletia.weave.parser.ast.module.ModuleNode
import com.garletia.weave.parser.ast.operators.BinaryOpNode
import com.garletia.weave.parser.ast.selectors.NullSafeNode
import com.garletia.weave.parser.ast.structure._
import com.garletia.weave.parser.ast.variables.{NameIdentifier, VariableReferenceNode}
import com.garletia.weave.parser.ast.{AstNode, LiteralValueAstNode}
import com.garletia.weave.reader.FileHelper
import com.garletia.weave.scope.ScopesNavigator

import scala.collection.mutable

/**
 * scopesNavigator is read only when a when-node is compiled, to find the variables its condition
 * method needs as parameters.
 */
class WeaveToJavaTransformer(scopesNavigator: ScopesNavigator) {

  /**
   * Holds every class generated by this instance; compile writes all of them to disk through
   * build.
   */
  private val cm: JCodeModel = new JCodeModel

  /**
   * One sequence feeds string constants, number constants and condition methods, so each generated
   * name is unique: for example, the first string gets _CONSTANT_STR_VALUE0 and the next number
   * _CONSTANT_NUMBER_VALUE1.
   */
  private val counter: Iterator[Int] = Stream.from(0).iterator
  /**
   * Keyed by the literal text, so equal literals share one field name; each class that uses it
   * declares its own final field under that name.
   */
  private val numbersCache: mutable.Map[String, String] = mutable.Map()
  /**
   * Works like numbersCache, but keyed by the string value itself.
   */
  private val stringsCache: mutable.Map[String, String] = mutable.Map()

  /**
   * directClass refers to these helpers by name, so the generated source calls their static
   * methods without the code model defining them.
   */
  private val ValuesFactory = cm.directClass(classOf[ValuesFactory].getName)
  private val ValueToJava = cm.directClass(classOf[ValueToJavaHelper].getName)

  /**
   * Recurses over the AST and returns one Java expression per node; as a side effect it can add
   * fields and methods to weaveClass. A node type that is not matched here throws a MatchError.
   */
  def compileExpression(weaveClass: JDefinedClass, body: AstNode): IJExpression = {
    body match {
      case StringNode(value, _) =>
        // String constants are emitted once as final fields and reused
        val varName: String = stringsCache.getOrElseUpdate(value, {

          val varName: String = s"_CONSTANT_STR_VALUE${counter.next()}"
          varName
        })
        // The cached name may have been created while compiling another class, so each class
        // checks its own fields before it declares the constant.
        if (!weaveClass.fields().containsKey(varName)) {
          weaveClass.field(JMod.FINAL, classOf[Value], varName, ValuesFactory.staticInvoke("string").arg(JExpr.lit(value)))
        }
        JExpr.ref(varName)
      case NumberNode(value, _) =>
        // The key is the literal text, so "1" and "1.0" get separate fields.
        val varName: String = numbersCache.getOrElseUpdate(value, {

          val varName: String = s"_CONSTANT_NUMBER_VALUE${counter.next()}"
          varName
        })
        if (!weaveClass.fields().containsKey(varName)) {
          weaveClass.field(JMod.FINAL, classOf[Value], varName, ValuesFactory.staticInvoke("number").arg(JExpr.lit(value)))
        }
        JExpr.ref(varName)
      case BooleanNode(value, _) =>
        // The text is parsed with Scala's toBoolean, which accepts only true or false (any case)
        // and throws on anything else.
        if (value.toBoolean) {
          ValuesFactory.staticInvoke("booleanTrue")
        } else {
          ValuesFactory.staticInvoke("booleanFalse")
        }
      case NullNode(_) =>
        ValuesFactory.staticInvoke("_null")
      case RegexNode(value, _) =>
        // A String passed to arg becomes a Java string literal, so the regex source reaches the
        // factory unchanged.
        ValuesFactory.staticInvoke("regex").arg(value)
      case LocalDateNode(value, format, _) =>
        val literalValue = value
        // A missing format falls back to the plain localDate factory.
        format.getOrElse(FromUnknownLocalDateFormat) match {
          case FromOrdinalLocalDateFormat =>
            ValuesFactory.staticInvoke("localOrdinalDate").arg(literalValue)
          case FromWeekLocalDateFormat =>
            ValuesFactory.staticInvoke("localWeekDate").arg(literalValue)
          case FromUnknownLocalDateFormat =>
            ValuesFactory.staticInvoke("localDate").arg(literalValue)
        }
      case DateTimeNode(dateString, _) =>
        ValuesFactory.staticInvoke("dateTime").arg(dateString)
      case TimeNode(timeString, _) =>
        ValuesFactory.staticInvoke("time").arg(timeString)
      case LocalDateTimeNode(dateString, _) =>
        ValuesFactory.staticInvoke("localDateTime").arg(dateString)
      case UriNode(uriString, _) =>
        ValuesFactory.staticInvoke("uri").arg(uriString)
      case TimeZoneNode(zoneString, _) =>
        ValuesFactory.staticInvoke("timeZone").arg(zoneString)
      case PeriodNode(periodString, _) =>
        ValuesFactory.staticInvoke("period").arg(periodString)
      case LocalTimeNode(value, _) =>
        ValuesFactory.staticInvoke("localTime").arg(value)
      case TraitNode(value, _) =>
        ValuesFactory.staticInvoke("trait").arg(value)
      case ArrayNode(elements, _) =>
        // One conditional element makes the whole array dynamic: for example, [1, 2 if c] becomes
        // dynamicArray().add(one).addConditional(two, toBoolean(c)).
        val isDynamic = elements.exists { el =>
          el match {
            case ConditionalNode(_, _, _) => true
            case _ => false
          }
        }
        val elem: IJExpression = if (isDynamic) {
          var arrayCall: IJExpression = ValuesFactory.staticInvoke("dynamicArray")
          elements foreach {
            case cn@ConditionalNode(v, c, _) =>
              // Each builder call is chained onto the result of the previous one, so arrayCall is
              // reassigned on every step.
              arrayCall = arrayCall.invoke("addConditional").arg(compileExpression(weaveClass, v)).arg(toBoolean(weaveClass, c))
            case elem =>
              arrayCall = arrayCall.invoke("add").arg(compileExpression(weaveClass, elem))
          }
          arrayCall
        }
        else {
          // A static array is a single staticArray call; arg changes the invocation in place, so
          // each element is appended as a further argument.
          val arrayCall = ValuesFactory.staticInvoke("staticArray")
          elements foreach {
            elem =>
              arrayCall.arg(compileExpression(weaveClass, elem))
          }
          arrayCall

        }
        elem

      case ObjectNode(elements, _) =>
        // An object is dynamic if any pair carries a condition or if any element is not a
        // key-value pair, such as an embedded object; those elements go through addAll.
        val isDynamic = elements.exists { el =>
          el match {
            case KeyValuePairNode(k, v, cond: Option[AstNode], _) =>
              cond.isDefined
            case _ => true
          }
        }
        val elem: IJExpression = if (isDynamic) {
          var objectCall: IJExpression = ValuesFactory.staticInvoke("dynamicObject")
          elements foreach {
            case kvp@KeyValuePairNode(k, v, cond: Option[AstNode], _) =>
              if (cond.isDefined) {
                // The pair is compiled through the KeyValuePairNode case, which ignores the
                // condition; the condition is compiled here on its own as a Java boolean.
                objectCall = objectCall.invoke("addConditional").arg(compileExpression(weaveClass, kvp)).arg(toBoolean(weaveClass, cond.get))
              } else {
                objectCall = objectCall.invoke("add").arg(compileExpression(weaveClass, kvp))
              }
            case elem =>
              objectCall = objectCall.invoke("addAll").arg(compileExpression(weaveClass, elem))
          }
          objectCall
        }
        else {
          val objectCall = ValuesFactory.staticInvoke("staticObject")
          elements foreach {
            elem =>
              objectCall.arg(compileExpression(weaveClass, elem))
          }
          objectCall

        }
        elem

      case kvp@KeyValuePairNode(key, value, cond, _) =>
        // cond is ignored here because the enclosing object handles it.
        val keyValuePair = ValuesFactory.staticInvoke("keyValuePair")
        keyValuePair.arg(compileExpression(weaveClass, key))
        keyValuePair.arg(compileExpression(weaveClass, value))
        keyValuePair

      case KeyNode(keyName, ns, attr, _) =>
        // Only a literal key name is handled; any other kind of key throws a MatchError.
        keyName match {
          case value: LiteralValueAstNode =>
            val keyInvocation: JInvocation = ValuesFactory.staticInvoke("key")
            // qName receives the name, plus the namespace expression when there is one; key then
            // receives the qName and, if present, the compiled attributes.
            if (ns.isDefined) {
              val qnameInvocation: JInvocation = ValuesFactory.staticInvoke("qName")
              qnameInvocation.arg(value.literalValue)
              qnameInvocation.arg(compileExpression(weaveClass, ns.get))
              keyInvocation.arg(qnameInvocation)
            } else {
              val qnameInvocation: JInvocation = ValuesFactory.staticInvoke("qName")
              qnameInvocation.arg(value.literalValue)
              keyInvocation.arg(qnameInvocation)
            }
            if (attr.isDefined) {
              keyInvocation.arg(compileExpression(weaveClass, attr.get))
            }
            keyInvocation
        }

      case AttributesNode(attrs, _) =>
        // Decides static or dynamic by the same rule as objects, but uses the attribute factory
        // methods.
        val isDynamic = attrs.exists { el =>
          el match {
            case NameValuePairNode(k, v, cond: Option[AstNode], _) =>
              cond.isDefined
            case _ => true
          }
        }
        val elem: IJExpression = if (isDynamic) {
          var attributesInvoke: IJExpression = ValuesFactory.staticInvoke("dynamicAttrs")
          attrs foreach {
            case nv@NameValuePairNode(k, v, cond: Option[AstNode], _) =>
              if (cond.isDefined) {
                attributesInvoke = attributesInvoke.invoke("addConditional").arg(compileExpression(weaveClass, nv)).arg(toBoolean(weaveClass, cond.get))
              } else {
                attributesInvoke = attributesInvoke.invoke("add").arg(compileExpression(weaveClass, nv))
              }
            case elem =>
              attributesInvoke = attributesInvoke.invoke("addAll").arg(compileExpression(weaveClass, elem))
          }
          attributesInvoke
        }
        else {
          val attributesInvoke = ValuesFactory.staticInvoke("staticAttrs")
          attrs foreach {
            attr =>
              attributesInvoke.arg(compileExpression(weaveClass, attr))
          }
          attributesInvoke

        }
        elem

      // Builds the same key and qName call as KeyNode, except that it takes no attributes.
      case NameNode(keyName, ns, _) =>
        keyName match {
          case value: LiteralValueAstNode =>
            val keyInvocation: JInvocation = ValuesFactory.staticInvoke("key")
            if (ns.isDefined) {
              val qnameInvocation: JInvocation = ValuesFactory.staticInvoke("qName")
              qnameInvocation.arg(value.literalValue)
              qnameInvocation.arg(compileExpression(weaveClass, ns.get))
              keyInvocation.arg(qnameInvocation)
            } else {
              val qnameInvocation: JInvocation = ValuesFactory.staticInvoke("qName")
              qnameInvocation.arg(value.literalValue)
              keyInvocation.arg(qnameInvocation)
            }
            keyInvocation
        }

      case NameValuePairNode(key, value, _, _) =>
        val attrInvoke = ValuesFactory.staticInvoke("attr")
        attrInvoke.arg(compileExpression(weaveClass, key))
        attrInvoke.arg(compileExpression(weaveClass, value))
        attrInvoke

      case NamespaceNode(ns, _) =>
        compileExpression(weaveClass, ns)
      case PrefixNode(ns, _) =>
        // Refers to the field that compileHeader declares for a NamespaceDirective: prefix xs
        // becomes __PREFIX__xs.
        JExpr.ref(toPrefixVariableName(ns))
      case VariableReferenceNode(ns, _) =>
        // Becomes a bare Java name. It resolves to an input field, a var field, a function
        // parameter or a condition-method parameter that has the same name.
        JExpr.ref(ns.name)
      case BinaryOpNode(op, lhs, rhs, _) =>
        // Only these three operators are mapped; any other throws a MatchError.
        val functionMethod = op match {
          case LessOrEqualThanOpId => "lessEq"
          case AdditionOpId => "additionOp"
          case SubtractionOpId => "subtractionOp"
        }
        // The generated code builds the operation from the factory function, the operator's name
        // and both operands, then calls execute on it at run time.
        JExpr.invoke(ValuesFactory.staticInvoke("binaryOp").arg(ValuesFactory.staticInvoke(functionMethod)).arg(JExpr.lit(op.name)).arg(compileExpression(weaveClass, lhs)).arg(compileExpression(weaveClass, rhs))
          , "execute")

      case func@FunctionNode(args, body, _) =>
        // Argument count picks the base class and the factory: two parameters give WeaveFunction2
        // and function2.
        val functionClass = cm.anonymousClass(cm.ref(s"com.garletia.weave.model.values.WeaveFunction${args.args.size}"))
        val callMethod = functionClass.method(JMod.PUBLIC, classOf[Value], "call")
        for (param <- args.args) {
          // Parameters are added in declaration order with no modifiers, so their names match the
          // variable references in the body.
          callMethod.param(0, classOf[Value], param.variable.name)
        }
        // Going through compileBlock lets a when-node body become if/else returns inside call.
        compileBlock(weaveClass, callMethod.body(), body)

        val parameterMethod = functionClass.method(JMod.PUBLIC, classOf[Array[String]], "parameter")
        // parameter returns an empty array whatever the function's arguments are.
        parameterMethod.body()._return(JExpr.newArray(cm.ref(classOf[String]), 0))
        ValuesFactory.staticInvoke(s"function${args.args.size}").arg(JExpr._new(functionClass))

      case whenNode: WhenNode =>
        // The when-node becomes a private method so that its if/else returns can live in a block.
        // Every variable it depends on is a parameter, and the call site passes the same names:
        // for example, _conditionExpression3(a, b).
        val of: Seq[NameIdentifier] = CompilerHelper.calculateVariableDependenciesOf(whenNode, scopesNavigator)
        val conditionalFunctionName: String = s"_conditionExpression${counter.next()}"
        val method = weaveClass.method(JMod.PRIVATE, classOf[Value], conditionalFunctionName)
        for (name <- of) {
          method.param(classOf[Value], name.name)
        }
        compileBlock(weaveClass, method.body(), whenNode)

        val invoke = JExpr.invoke(conditionalFunctionName)
        for (name <- of) {
          invoke.arg(JExpr.ref(name.name))
        }
        invoke

      case FunctionCallNode(func, args, _) =>
        val functionExpression: IJExpression = compileExpression(weaveClass, func)
        // callFunctionN is chosen by argument count; the function value is the first argument,
        // followed by the compiled arguments in order.
        val invoke = cm.directClass(classOf[FunctionInvocationHelper].getName).staticInvoke(s"callFunction${args.args.size}")
        invoke.arg(functionExpression)
        args.args.foreach {
          arg =>
            invoke.arg(compileExpression(weaveClass, arg))
        }
        invoke

      // The null-safe wrapper adds nothing to the generated code; only the inner expression is
      // compiled.
      case NullSafeNode(s, _) => compileExpression(weaveClass, s)
    }
  }

  /**
   * Wraps a compiled Value in ValueToJavaHelper.toBoolean, so it can serve as a Java condition or
   * as a boolean argument to addConditional.
   */
  def toBoolean(weaveClass: JDefinedClass, condition: AstNode) = {
    ValueToJava.staticInvoke("toBoolean").arg(compileExpression(weaveClass, condition))
  }

  def toPrefixVariableName(prefix: String): String = {
    "__PREFIX__" + prefix
  }

  /**
   * A when-node becomes if/else. Because otherwise is compiled the same way, nested when-nodes
   * become an else-if chain, and every branch ends in a return of a compiled expression.
   */
  def compileBlock(weaveClass: JDefinedClass, block: JBlock, astNode: AstNode): Unit = {

    val valueToJava = cm.directClass(classOf[ValueToJavaHelper].getName)

    astNode match {
      case WhenNode(v, c, otherwise) =>
        val _if: JConditional = block._if(valueToJava.staticInvoke("toBoolean").arg(compileExpression(weaveClass, c)))
        compileBlock(weaveClass, _if._then(), v)
        compileBlock(weaveClass, _if._else(), otherwise)
      case _ =>
        block._return(compileExpression(weaveClass, astNode))
    }
  }

  def compileBody(weaveClass: JDefinedClass, body: AstNode) = {
    // execute returns the value of the whole document body.
    val executeMethod: JMethod = weaveClass.method(JMod.PUBLIC, classOf[Value], "execute")
    val executeMethodBody: JBlock = executeMethod.body()
    executeMethodBody._return(compileExpression(weaveClass, body))
  }

  /**
   * Only namespace and var directives produce code; the rest are skipped.
   */
  def compileHeader(weaveClass: JDefinedClass, constructorBody: JBlock, directives: Seq[AstNode]) = {
    directives foreach {
      case VersionDirective(version, _) =>
      //Do nothing right now
      case NamespaceDirective(prefix, ns, _) =>

        val namespaceInvoke = ValuesFactory.staticInvoke("namespace")
        namespaceInvoke.arg(prefix.prefix)
        namespaceInvoke.arg(ns.literalValue)

        // The namespace field is set by an inline initializer, which Java runs before the
        // constructor body, so var assignments in the constructor can already use prefixes.
        weaveClass.field(JMod.PRIVATE, classOf[Namespace], toPrefixVariableName(prefix.prefix), namespaceInvoke)

      // Imports produce no code.
      case ImportDirective(what, from, excluding, _) =>
      case FunctionDirectiveNode(function, _) =>
      //Do nothing right now
      case OutputDirective(outputType, _) =>
      //Do nothing right now
      case TypeDirective(name, ttype, _) =>
      //Do nothing right now
      case VarDirective(variable, value, _) =>
        // Var fields are declared in directive order and assigned in the constructor, after the
        // inputs, so a var may read an input or an earlier var.
        val field = weaveClass.field(JMod.PRIVATE, classOf[Value], variable.name)
        constructorBody.assign(field, compileExpression(weaveClass, value))
      case _ =>
    }
  }

  /**
   * Builds the class named fullQN, implementing DWMapping for a mapping, writes its source and
   * compiles it.
   */
  def compile(fullQN: String, astNode: AstNode, messageCollector: MessageCollector): Option[Class[_]] = {

    // All generated code for this document is added to this class.
    val weaveClass: JDefinedClass = cm._class(fullQN)

    astNode match {
      case DocumentNode(header, body, _) =>
        // A module has no execute, so only a mapping implements DWMapping.
        weaveClass._implements(classOf[DWMapping])
        // Input names are kept in directive order.
        val inputs: Seq[String] = header.directives flatMap {
          case InputDirective(v, _, _) =>
            Some(v.name)
          case _ =>
            None
        }

        // Each input becomes a field filled from the constructor's values map
        val constructor: JMethod = weaveClass.constructor(JMod.PUBLIC)
        val param: JVar = constructor.param(classOf[java.util.Map[String, Value]], "values")
        val constructorBody: JBlock = constructor.body()
        inputs foreach {
          input => {
            val field = weaveClass.field(JMod.PRIVATE, classOf[Value], input)
            // Each field is set to values.get(name) cast to Value; a key missing from the map
            // leaves the field null.
            constructorBody.assign(field, JExpr.cast(cm.ref(classOf[Value]), param.invoke("get").arg(input)))
          }
        }
        // Runs after the input assignments, so var assignments come later in the constructor than
        // every input.
        compileHeader(weaveClass, constructorBody, header.directives)

        compileBody(weaveClass, body)

      case ModuleNode(header, _) =>
        // A module gets a public constructor without parameters, holding only its namespace fields
        // and var assignments.
        compileHeader(weaveClass, weaveClass.constructor(JMod.PUBLIC).body(), header)

    }

    // A random UUID gives a fresh folder under the temp directory for each compile.
    val srcFolder = new File(FileHelper.tmpdir, java.util.UUID.randomUUID().toString)
    println("Code generated at : " + srcFolder.toString)
    srcFolder.mkdirs()

    // Writes source files for every class in the shared code model, laid out in package folders.
    cm.build(srcFolder)
    new JavaCodeCompiler().compile(srcFolder.listFiles()(0), messageCollector)
  }

}
