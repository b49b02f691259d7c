/*
 * Assigns a WeaveType to each node of a type graph, computed from the types already carried by
 * that node's incoming edges, which are picked out by edge label or position.
 * WeaveTypeResolver.apply chooses one resolver per AST node kind. Literals yield fixed or
 * value-carrying types, structural nodes build array, object and key types, and conditionals unify
 * their branches. Function calls, operators and every pattern case go through
 * FunctionCallNodeResolver. It matches argument types against each overload by constraint solving,
 * retries with coercion, and reports errors and warnings on the node. A resolver answering None
 * leaves the node without a type.
 */
package com.garletia.weave.ts

import com.garletia.weave.grammar._
import com.garletia.weave.parser._
import com.garletia.weave.parser.ast._
import com.garletia.weave.parser.ast.conditional.{DefaultNode, UnlessNode, WhenNode}
import com.garletia.weave.parser.ast.functions._
import com.garletia.weave.parser.ast.header.directives.{NamespaceDirective, OutputDirective}
import com.garletia.weave.parser.ast.logical.{AndNode, OrNode}
import com.garletia.weave.parser.ast.operators.OpNode
import com.garletia.weave.parser.ast.patterns._
import com.garletia.weave.parser.ast.selectors.{ExistsSelectorNode, NullSafeNode}
import com.garletia.weave.parser.ast.structure._
import com.garletia.weave.parser.ast.types.WeaveTypeNode
import com.garletia.weave.parser.ast.variables.{NameIdentifier, VariableReferenceNode}
import com.garletia.weave.scope.ScopesNavigator
import com.garletia.weave.sdk.SystemFunctionDefinitions
import com.garletia.weave.utils._

import scala.collection.mutable.ListBuffer

/**
 * Contract for computing one node's type. execute reads the node's incoming edges and returns None
 * when the type cannot be determined, for example after reporting an error or while a function's
 * return type is still dynamic.
 */
trait WeaveTypeResolver {
  def execute(node: TypeNode, ctx: WeaveTypeResolutionContext): Option[WeaveType]

  // Whether execute may run while some incoming edges still have no type
  def supportsPartialResolution(): Boolean = false
}

object WeaveTypeResolver {

  /**
   * Picks the resolver for a graph node from the kind of its AST node. Resolvers that need the
   * type reference resolver are created per call; the rest are shared singletons. A kind with no
   * case here raises a MatchError, so every AST node kind that reaches the graph must be listed.
   */
  def apply(astNode: AstNode, typeReferenceResolver: WeaveTypeReferenceResolver): WeaveTypeResolver = astNode match {
    case docType: DocumentNode => PassThroughTypeResolver
    case directive: OutputDirective => PassThroughTypeResolver
    case nsDcl: NamespaceNode => PassThroughTypeResolver
    case variableRef: VariableReferenceNode => PassThroughTypeResolver
    case name: NameIdentifier => PassThroughTypeResolver
    case nullSafeNode: NullSafeNode => PassThroughTypeResolver
    case using: UsingNode => PassThroughTypeResolver
    case when: WhenNode => WhenOtherwiseResolver
    case unless: UnlessNode => UnlessOtherwiseResolver
    case and: AndNode => AndTypeResolver
    case or: OrNode => OrTypeResolver
    // An undefined expression gets UnknownType without looking at any edge.
    case condNode: UndefinedExpressionNode => LiteralTypeResolver(UnknownType())
    case func: FunctionNode => new FunctionTypeResolver(typeReferenceResolver)
    case func: OverloadedFunctionNode => new OverloadedFunctionTypeResolver(typeReferenceResolver)
    case call: FunctionCallNode => FunctionCallNodeResolver
    case str: StringNode => StringTypeResolver
    case local: LocalDateNode => LiteralTypeResolver(LocalDateType())
    case local: DateTimeNode => LiteralTypeResolver(DateTimeType())
    case local: LocalDateTimeNode => LiteralTypeResolver(LocalDateTimeType())
    case local: TimeNode => LiteralTypeResolver(TimeType())
    case local: LocalTimeNode => LiteralTypeResolver(LocalTimeType())
    case local: PeriodNode => LiteralTypeResolver(PeriodType())
    case number: NumberNode => NumberTypeResolver
    case boolean: BooleanNode => BooleanTypeResolver
    case weaveType: WeaveTypeNode => new TypeNodeTypeResolver(typeReferenceResolver)
    case uri: UriNode => UriTypeResolver
    case regex: RangeNode => LiteralTypeResolver(RangeType())
    case regex: TimeZoneNode => LiteralTypeResolver(TimeZoneType())
    case regex: RegexNode => LiteralTypeResolver(RegexType())
    case nullNode: NullNode => LiteralTypeResolver(NullType())
    case exists: ExistsSelectorNode => LiteralTypeResolver(BooleanType())
    case defaultN: DefaultNode => UnifiedTypeResolver
    case cond: ConditionalNode => UnifiedTypeResolver
    // The operator id is kept so the resolver can choose that operator's function definitions.
    case op: OpNode => new OpNodeTypeResolver(op.opId)
    case obj: ObjectNode => ObjectTypeResolver
    case prop: NameValuePairNode => NameValuePairTypeResolver
    case prop: KeyValuePairNode => KeyValuePairTypeResolver
    case key: NameNode => NameTypeResolver
    case key: KeyNode => KeyTypeResolver
    case key: DynamicKeyNode => KeyTypeResolver
    case arr: ArrayNode => ArrayTypeResolver
    case pm: PatternMatcherNode => PatternMatcherTypeResolver
    case tpe: TypePatternNode => TypePatternTypeResolver
    case tpe: TraitPatternNode => TraitPatternTypeResolver
    case traitNode: TraitNode => TraitNodeTypeResolver
    case pm: RegexPatternNode => RegexPatternTypeResolver
    case value: LiteralPatternNode => LiteralPatternTypeResolver
    case value: ExpressionPatternNode => ExpressionPatternTypeResolver
    case value: DefaultPatternNode => DefaultPatternTypeResolver
    case interpolation : StringInterpolationNode => StringInterpolationTypeResolver
    case nsType: NamespaceDirective=> new WeaveNamespaceTypeDirectiveResolver(nsType.prefix.name)
  }
}

/**
 * Types a namespace directive as a NamespaceType that pairs its prefix with the URI type of its
 * value.
 */
class WeaveNamespaceTypeDirectiveResolver(prefix: String) extends WeaveTypeResolver {
  override def execute(node: TypeNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = {
    // Precondition: the first incoming edge must already hold a UriType. An empty type or any
    // other type fails here with an exception.
    val uriType = node.incomingEdges.head._incomingType.get.asInstanceOf[UriType]
    Some(NamespaceType(Some(prefix), Some(uriType)))
  }
}

/**
 * Types a match expression as the unification of its cases' result types.
 */
object PatternMatcherTypeResolver extends WeaveTypeResolver {
  override def execute(node: TypeNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = {
    // Only edges that already have a type take part, and partial resolution lets the match get a
    // type before every case is resolved. With cases typed Number and String and a third still
    // pending, the first two are unified.
    val weaveTypes = node.incomingEdges.filter(_.incomingTypeDefined).map(_.incomingType)
    Some(TypeHelper.unify(weaveTypes))
  }

  override def supportsPartialResolution(): Boolean = true
}

/**
 * Types a type case: the case body is called as a function with the declared type when that type
 * fits the matched value.
 */
object TypePatternTypeResolver extends WeaveTypeResolver {
  override def execute(node: TypeNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = {
    val caseExpression = node.incomingEdges(EdgeLabels.CASE_EXPRESSION).head
    val patternExpression = node.incomingEdges(EdgeLabels.PATTERN_EXPRESSION).head
    val matchExpression = node.incomingEdges(EdgeLabels.MATCH_EXPRESSION).head
    // The match-expression edge carries the case body as a function type, which is called below
    // with the narrowed type.
    val functionType = matchExpression.incomingType.asInstanceOf[FunctionType]
    caseExpression.incomingType match {
      case TypeType(weaveType) =>
        // For a union-typed matched value, one fitting member is enough. Matching against String |
        // Number, a case for Number passes through the Number member.
        val exists = patternExpression.incomingType match {
          case UnionType(of) => of.exists(x => TypeHelper.canBeAssignedTo(weaveType, x))
          case p@_ => TypeHelper.canBeAssignedTo(weaveType, p)
        }
        // A case whose type fits no member is typed UnknownType rather than failing.
        if (exists) FunctionCallNodeResolver.resolveReturnType(functionType, node, Seq(weaveType), ctx) else Some(UnknownType())
      // If the case expression is not a TypeType, the node stays untyped.
      case _ => None
    }
  }
}

/**
 * The body of a regex case is always called with Array<Array<String>>, whatever the regex.
 */
object RegexPatternTypeResolver extends WeaveTypeResolver {
  override def execute(node: TypeNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = {
    val matchExpression = node.incomingEdges(EdgeLabels.MATCH_EXPRESSION).head
    val functionType = matchExpression.incomingType.asInstanceOf[FunctionType]
    FunctionCallNodeResolver.resolveReturnType(functionType, node, Seq(ArrayType(ArrayType(StringType()))), ctx)
  }
}

/**
 * A literal case calls its body with the literal's own type, so a value-carrying type such as a
 * specific string reaches the body.
 */
object LiteralPatternTypeResolver extends WeaveTypeResolver {
  override def execute(node: TypeNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = {
    val caseExpression = node.incomingEdges(EdgeLabels.CASE_EXPRESSION).head
    val matchExpression = node.incomingEdges(EdgeLabels.MATCH_EXPRESSION).head
    val functionType = matchExpression.incomingType.asInstanceOf[FunctionType]
    FunctionCallNodeResolver.resolveReturnType(functionType, node, Seq(caseExpression.incomingType), ctx)
  }
}

/**
 * A guard case: the case expression is a function applied to the matched value's type, and its
 * result must be Boolean.
 */
object ExpressionPatternTypeResolver extends WeaveTypeResolver {
  override def execute(node: TypeNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = {
    val pattern = node.incomingEdges(EdgeLabels.PATTERN_EXPRESSION).head
    val caseExpression = node.incomingEdges(EdgeLabels.CASE_EXPRESSION).head
    val expression = FunctionCallNodeResolver.resolveReturnType(caseExpression.incomingType.asInstanceOf[FunctionType], node, Seq(pattern.incomingType), ctx)
    expression match {
      case Some(expressionReturnType) => {
        // A non-Boolean guard result only produces a message. It is an error when no coercion to
        // Boolean exists and a warning when one does; in both cases the body is still resolved
        // below.
        if (!TypeHelper.canBeAssignedTo(expressionReturnType, BooleanType())) {
          if (TypeCoercer.coerce(expressionReturnType, BooleanType()).isEmpty) {
            caseExpression.source.error(InvalidTypeMessage(BooleanType(), expressionReturnType))
          }
          else {
            caseExpression.source.warning(TypeCoercedMessage(BooleanType(), expressionReturnType))
          }
        }
        val matchExpression = node.incomingEdges(EdgeLabels.MATCH_EXPRESSION).head
        val functionType = matchExpression.incomingType.asInstanceOf[FunctionType]
        // The body is called with the matched value's type, not with the guard's result.
        FunctionCallNodeResolver.resolveReturnType(functionType, node, Seq(pattern.incomingType), ctx)
      }
      // An unresolved guard leaves the whole case untyped.
      case None => None
    }
  }
}

/**
 * The default case calls its body with the matched value's type unchanged.
 */
object DefaultPatternTypeResolver extends WeaveTypeResolver {
  override def execute(node: TypeNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = {
    val pattern = node.incomingEdges(EdgeLabels.PATTERN_EXPRESSION).head
    val matchExpression = node.incomingEdges(EdgeLabels.MATCH_EXPRESSION).head
    val functionType = matchExpression.incomingType.asInstanceOf[FunctionType]
    FunctionCallNodeResolver.resolveReturnType(functionType, node, Seq(pattern.incomingType), ctx)
  }
}

/**
 * Yields the fixed type it was built with, ignoring the node and its edges.
 */
case class LiteralTypeResolver(weaveType: WeaveType) extends WeaveTypeResolver {
  override def execute(node: TypeNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = {
    Some(weaveType)
  }
}

/**
 * Always yields None, so a node using it never gets a type.
 */
object UnknownTypeResolver extends WeaveTypeResolver {
  override def execute(node: TypeNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = None
}

/**
 * Copies the type of the node's single incoming edge; any other edge count is an error.
 */
object PassThroughTypeResolver extends WeaveTypeResolver {
  override def execute(node: TypeNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = {
    node.incomingEdges match {
      case Seq(x) => Some(x.incomingType)
      case _ => {
        // Before failing, the node's whole graph is printed in DOT form to standard output, to
        // help trace the bad edge count.
        println(DataGraphDotEmitter.print(node.parentGraph))
        throw new RuntimeException(s"PassThrough resolver only works with nodes with one edge but found '${node.incomingEdges.size}' with node ${node.astNode} at ${node.astNode.location.locationString}.")
      }
    }
  }
}

/**
 * `and` and `or` are always Boolean with no known value, whatever the operand types are.
 */
object AndTypeResolver extends WeaveTypeResolver {
  override def execute(node: TypeNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = {
    Some(BooleanType())
  }
}

object OrTypeResolver extends WeaveTypeResolver {
  override def execute(node: TypeNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = {
    Some(BooleanType())
  }
}

object StringTypeResolver extends WeaveTypeResolver {
  override def execute(node: TypeNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = {
    // Literal types keep the literal value, so later steps such as key naming can see which
    // constant a string, URI, number or boolean holds.
    Some(StringType(Some(node.astNode.asInstanceOf[StringNode].literalValue)))
  }
}

object UriTypeResolver extends WeaveTypeResolver {
  override def execute(node: TypeNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = {
    Some(UriType(Some(node.astNode.asInstanceOf[UriNode].literalValue)))
  }
}

/**
 * Types a group of same-named function definitions as one FunctionType whose overloads are the
 * types of its members.
 */
class OverloadedFunctionTypeResolver(typeReferenceResolver: WeaveTypeReferenceResolver) extends WeaveTypeResolver {
  override def execute(node: TypeNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = {
    val overloadedFunctionNode = node.astNode.asInstanceOf[OverloadedFunctionNode]
    val functions: Seq[FunctionNode] = overloadedFunctionNode.functions
    // Parameter types come from the source of the first incoming edge, which must be a
    // FunctionNode. The combined signature is positional, so its parameters are named "0", "1" and
    // so on.
    val paramTypes = getParamTypes(node.incomingEdges.head.source)
    val fnTypeParameters: Seq[FunctionTypeParameter] = paramTypes.zipWithIndex.map {
      case (t, index: Int) => FunctionTypeParameter(s"$index", t)
    }
    val incomingTypes = node.incomingEdges.map(_.incomingType)
    val incomingFunctionTypes = new ListBuffer[FunctionType]
    // A member whose type is not a function is reported as an error and left out of the overloads,
    // while the other members still resolve.
    incomingTypes.foreach {
      case fnType: FunctionType => {
        incomingFunctionTypes += fnType
      }
      case wt@_ => {
        val msg = new Message(s"All members of an overloaded function should be functions, but found $wt")
        ctx.parsingContext.messageCollector.addErrorMessage(msg, node.astNode.location())
      }
    }
    val returnTypes: Seq[WeaveType] = getReturnTypes(fnTypeParameters, functions, node, ctx.scope)
    // The group's return type is the union of every member function's return type.
    Some(FunctionType(fnTypeParameters, UnionType(returnTypes), incomingFunctionTypes, getFunctionName(node)))
  }

  /**
   * Returns the name of the first outgoing target that is a NameIdentifier, or None if there is
   * none.
   */
  def getFunctionName(node: TypeNode): Option[String] = {
    val outgoingNodes = node.outgoingEdges.map(_.target.astNode)
    outgoingNodes.collectFirst {
      case NameIdentifier(name, _) => name
    }
  }

  def getReturnTypes(fnTypeParameters: Seq[FunctionTypeParameter], functions: Seq[FunctionNode], node: TypeNode, scope: ScopesNavigator): Seq[WeaveType] = {
    functions.map(fn => {
      // A member with no declared return type gets a DynamicReturnType. It carries the combined
      // parameters, the function node, the graph and the scope, so hookDynamicReturnTypesEdge can
      // later find the function's subgraph for the call-site argument types.
      fn.returnType.map(WeaveType(_, typeReferenceResolver)).getOrElse(DynamicReturnType(fnTypeParameters, fn, node.parentGraph, scope))
    })
  }

  def getParamTypes(node: TypeNode): Seq[WeaveType] = {
    val functionNode = node.astNode.asInstanceOf[FunctionNode]
    functionNode.params.paramList.zipWithIndex.map(arg => {
      val parameterName = arg._1.variable.name
      // A parameter with no typed edge becomes a type parameter named after its position, so the
      // third parameter becomes PT2.
      node.incomingEdges(parameterName).headOption.map(_.incomingType).getOrElse(TypeParameter(s"PT${arg._2}"))
    })
  }
}

/**
 * Types a single function definition from its parameters' edge types and its declared or dynamic
 * return type.
 */
class FunctionTypeResolver(typeReferenceResolver: WeaveTypeReferenceResolver) extends WeaveTypeResolver {
  override def execute(node: TypeNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = {
    val mayBeName: Option[String] = getFunctionName(node)
    val functionNode = node.astNode.asInstanceOf[FunctionNode]
    val arguments: Seq[FunctionTypeParameter] = functionNode.params.paramList.zipWithIndex.map(arg => {
      val parameterName = arg._1.variable.name
      val parameterType = node.incomingEdges(parameterName).headOption.map(_.incomingType).getOrElse(TypeParameter(s"PT${arg._2}"))
      // A parameter with a default value is marked optional, which lowers the required argument
      // count at call sites.
      FunctionTypeParameter(parameterName, parameterType, arg._1.defaultValue.isDefined)
    })
    val returnType: WeaveType = functionNode.returnType.map(WeaveType(_, typeReferenceResolver)).getOrElse(DynamicReturnType(arguments, functionNode, node.parentGraph, ctx.scope))
    // A named function may have a custom resolver registered for its name and arguments. When one
    // is present, call sites use it to compute the return type instead of constraint substitution.
    val customResolver = mayBeName.flatMap(name => CustomFunctionTypeResolver.findRegisteredCustomTypeResolver(name, arguments))
    Some(FunctionType(arguments, returnType, name = mayBeName, resolver = customResolver))
  }

  def getFunctionName(node: TypeNode): Option[String] = {
    val outgoingNodes = node.outgoingEdges.map(_.target.astNode)
    val mayBeName = outgoingNodes.collectFirst {
      case NameIdentifier(name, _) => name
    }
    // When no name identifier is a direct target, the name is taken from an outgoing
    // overloaded-function node, so a member of a named group gets the group's name.
    mayBeName.orElse(node.outgoingEdges.map(_.target).collectFirst {
      case node: TypeNode if (node.astNode.isInstanceOf[OverloadedFunctionNode]) => getFunctionName(node)
    }.flatten)
  }
}

object NumberTypeResolver extends WeaveTypeResolver {
  override def execute(node: TypeNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = {
    Some(NumberType(Some(node.astNode.asInstanceOf[NumberNode].literalValue)))
  }
}

object BooleanTypeResolver extends WeaveTypeResolver {
  override def execute(node: TypeNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = Some(BooleanType(Some(node.astNode.asInstanceOf[BooleanNode].literalValue.toBoolean)))
}

/**
 * Types when/otherwise. Partial resolution lets it run before both branches are typed.
 */
object WhenOtherwiseResolver extends WeaveTypeResolver {

  override def execute(node: TypeNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = {
    val conditionEdge = node.incomingEdges(EdgeLabels.CONDITION).head
    val whenEdge = node.incomingEdges(EdgeLabels.WHEN).head
    val otherwiseEdge = node.incomingEdges(EdgeLabels.OTHERWISE).head

    // The condition must be typed and at least one branch must be typed; otherwise the node waits
    // with None.
    if (!conditionEdge.incomingTypeDefined || (!whenEdge.incomingTypeDefined && !otherwiseEdge.incomingTypeDefined)) {
      return None
    }

    conditionEdge.incomingType match {
      // A condition with a known value selects one branch statically. With a literal true, the
      // type is the when branch's, and it stays None until that branch is typed.
      case BooleanType(Some(x)) => if(x) {
        if(whenEdge.incomingTypeDefined) Some(whenEdge.incomingType) else None
      } else {
        if(otherwiseEdge.incomingTypeDefined) Some(otherwiseEdge.incomingType) else None
      }
      case _ =>{
        // When the condition's value is unknown, an untyped branch counts as UnknownType and both
        // branches are unified.
        val when = if (whenEdge.incomingTypeDefined) whenEdge.incomingType else UnknownType()
        val otherwise = if(otherwiseEdge.incomingTypeDefined) otherwiseEdge.incomingType else UnknownType()
        Some(TypeHelper.unify(Seq(when, otherwise)))
      }
    }
  }

  override def supportsPartialResolution(): Boolean = true
}

/**
 * Mirrors when/otherwise with the condition inverted: a condition known to be false selects the
 * when branch.
 */
object UnlessOtherwiseResolver extends WeaveTypeResolver {

  override def execute(node: TypeNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = {
    val conditionEdge = node.incomingEdges(EdgeLabels.CONDITION).head
    val whenEdge = node.incomingEdges(EdgeLabels.WHEN).head
    val otherwiseEdge = node.incomingEdges(EdgeLabels.OTHERWISE).head

    if (!conditionEdge.incomingTypeDefined || (!whenEdge.incomingTypeDefined && !otherwiseEdge.incomingTypeDefined)) {
      return None
    }

    conditionEdge.incomingType match {
      case BooleanType(Some(x)) => if(!x) {
        if(whenEdge.incomingTypeDefined) Some(whenEdge.incomingType) else None
      } else {
        if(otherwiseEdge.incomingTypeDefined) Some(otherwiseEdge.incomingType) else None
      }
      case _ =>{
        val when = if (whenEdge.incomingTypeDefined) whenEdge.incomingType else UnknownType()
        val otherwise = if(otherwiseEdge.incomingTypeDefined) otherwiseEdge.incomingType else UnknownType()
        Some(TypeHelper.unify(Seq(when, otherwise)))
      }
    }
  }

  override def supportsPartialResolution(): Boolean = true
}

/**
 * Types function calls and is the call engine for operators and pattern cases. It checks argument
 * counts, splits union arguments, and matches each argument combination against the function's
 * overloads.
 */
object FunctionCallNodeResolver extends WeaveTypeResolver {

  /**
   * Reports an error and returns false when the argument count is out of range, since optional
   * parameters may be omitted. For f(a, b = 1), one or two arguments pass, zero gives NotEnough
   * and three gives TooMany.
   */
  private def validateParametersCount(node: TypeNode, parameterTypes: Seq[WeaveType], args: Seq[FunctionTypeParameter], ctx: WeaveTypeResolutionContext): Boolean = {
    val requiredArgumentTypes = args.filter(!_.optional)
    if (parameterTypes.size > args.size) {
      node.error(TooManyArgumentMessage(args.map(_.wtype), parameterTypes))
      false
    }
    else if (parameterTypes.size < requiredArgumentTypes.size) {
      node.error(NotEnoughArgumentMessage(requiredArgumentTypes.map(_.wtype), parameterTypes))
      false
    } else true
  }

  /**
   * Resolves the return type of calling ft with the given argument types. Every combination must
   * resolve for the call to be typed, and the result unifies the combinations' results.
   */
  def resolveReturnType(ft: FunctionType, node: TypeNode, invokedArguments: Seq[WeaveType], ctx: WeaveTypeResolutionContext): Option[WeaveType] = {
    // A function without overloads is its own only definition.
    val definitions = if (ft.overloads.isEmpty) Seq(ft) else ft.overloads
    val params = ft.params
    val expandedArguments = expandWithDefaultValues(invokedArguments, params)
    // Union arguments are split so each member is checked separately. Arguments String | Number
    // and Boolean give the member lists [String, Number] and [Boolean], and each of their
    // combinations is resolved on its own.
    val expandedTypes: Seq[Seq[WeaveType]] = expandedArguments.map {
      case UnionType(of) => of
      case t => Seq(t)
    }
    val typeCombinations = SeqUtils.combine(expandedTypes).toArray
    val responseTypes: Seq[Either[WeaveType, Seq[(FunctionType, Seq[Message])]]] = typeCombinations.map(typeCombination => resolve(node, definitions, typeCombination, ctx))
    // One failing combination fails the whole call: an error is reported for each failing
    // combination, and the node stays untyped.
    if (responseTypes.exists(_.isRight)) {
      val name = ft.name.getOrElse(calculateFunctionName(node))
      val problems: Seq[Seq[(FunctionType, Seq[Message])]] = responseTypes.flatMap(_.right.toOption)
      problems.foreach(p => node.error(InvalidMethodTypesMessage(name, expandedArguments, p)))
      None
    } else {
      // Dynamic return types are dropped, so when every combination returned one the result is
      // None.
      val returnTypes = responseTypes.flatMap(_.left.toOption).filterNot(_.isInstanceOf[DynamicReturnType])
      if (returnTypes.isEmpty) None else Some(TypeHelper.unify(returnTypes))
    }
  }

  /**
   * Pads the argument list to the parameter count using the declared parameter types. When the
   * first parameter is optional, the given arguments fill the last positions: params (a?, b, c)
   * with [X, Y] give [a's type, X, Y]. Otherwise they fill from the front: params (a, b, c?) with
   * [X, Y] give [X, Y, c's type].
   */
  def expandWithDefaultValues(invokedArguments: Seq[WeaveType], params: Seq[FunctionTypeParameter]): Seq[WeaveType] = {
    if (params.size != invokedArguments.size) {
      if (params.head.optional) {
        params.zipWithIndex.map {
          case (param, index) => {
            val delta = params.length - invokedArguments.size
            if (index < delta) param.wtype else invokedArguments(index - delta)
          }
        }
      } else {
        params.zipWithIndex.map {
          case (param, index) => if (invokedArguments.size > index) invokedArguments(index) else param.wtype
        }
      }
    } else {
      invokedArguments
    }
  }

  /**
   * Name used in error messages when the function type carries none. It is the referenced
   * variable's name when the callee is a variable reference, and "AnonymousFunction" otherwise.
   */
  def calculateFunctionName(node: TypeNode): String = {
    node.astNode match {
      case _: FunctionCallNode => {
        node.incomingEdges.head.source.astNode match {
          case vr: VariableReferenceNode => vr.variable.name
          case _ => "AnonymousFunction"
        }
      }
      case _ => "AnonymousFunction"
    }
  }

  override def execute(node: TypeNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = {
    // The first incoming edge must be the callee. The arguments are the edges labelled PARAMETER,
    // in edge order.
    val functionReference = node.incomingEdges.head
    val functionType = functionReference.incomingType
    val parameters = node.incomingEdges.filter(_.label == EdgeLabels.PARAMETER)
    val parameterTypes: Seq[WeaveType] = parameters.map(_.incomingType)
    functionType match {
      case ft@FunctionType(args, _, _, _, _) => {
        if (!validateParametersCount(node, parameterTypes, args, ctx)) {
          return None
        }
        resolveReturnType(ft, node, parameterTypes, ctx)
      }
      // For a callee whose type is not a function, an error is reported unless that type can be
      // assigned to a function taking the argument types and returning UnknownType. The node stays
      // untyped either way.
      case _ => {
        val expectedType = FunctionType(parameterTypes.map(x => FunctionTypeParameter("arg", x)), UnknownType())
        if (!TypeHelper.canBeAssignedTo(functionType, expectedType)) {
          node.error(InvalidTypeMessage(expectedType, functionType))
        }
        return None
      }
    }
  }

  /**
   * Coercion is tried only after every definition has failed without it, so an exact match always
   * wins over a coercing one. The outcome of the coercing attempt is returned as it is.
   */
  private def resolve(node: TypeNode, operators: Seq[FunctionType], actualTypes: Seq[WeaveType], ctx: WeaveTypeResolutionContext): Either[WeaveType, Seq[(FunctionType, Seq[Message])]] = {
    val matchedOperator = resolveReturnType(operators, actualTypes, node, ctx)
    if (matchedOperator.isRight) {
      return resolveReturnType(operators, actualTypes, node, ctx, coerce = true)
    }
    matchedOperator
  }

  /**
   * Tries the definitions in order and stops at the first that resolves. Each rejected definition
   * adds its problems, and these are returned only if no definition resolves.
   */
  private def resolveReturnType(functions: Seq[FunctionType], actualTypes: Seq[WeaveType], node: TypeNode, ctx: WeaveTypeResolutionContext, coerce: Boolean = false): Either[WeaveType, Seq[(FunctionType, Seq[Message])]] = {
    var result: Option[WeaveType] = None
    var collectedProblems: Seq[(FunctionType, Seq[Message])] = Seq()
    val functionTypes = functions.iterator
    while (functionTypes.hasNext && result.isEmpty) {
      var warningMessages: Seq[Message] = Seq()
      var calledArguments = Seq[WeaveType]()
      val functionType = functionTypes.next()
      val argTypes = functionType.params.map(_.wtype)
      // Arguments are paired with parameters by position, and zip stops at the shorter list. Each
      // pair yields constraints, which are merged starting from an empty ConstrainProblem.
      val constraintSet = argTypes.zip(actualTypes).map(args => {
        val (argType, actualType) = args
        val constrains = Constraint.collectConstrains(argType, actualType)
        constrains match {
          // In the coercing pass, an argument with no solution is coerced to the parameter type
          // when possible. A warning is queued, and the constraints are recomputed against the
          // coerced type.
          case NoSolutionSet(problems) if coerce => {
            TypeCoercer.coerce(argType, actualType) match {
              case Some(coercedArg) =>
                warningMessages :+= TypeCoercedMessage(argType, actualType)
                calledArguments :+= coercedArg
                Constraint.collectConstrains(argType, coercedArg)
              case None => constrains
            }
          }
          case _ => {
            calledArguments :+= actualType
            constrains
          }
        }
      }).foldLeft[ConstraintSet](ConstrainProblem(Seq()))((constraintSet1, constraintSet2) => constraintSet1.merge(constraintSet2))
      constraintSet match {
        // Any pair with no solution rejects this definition.
        case NoSolutionSet(problems) => {
          collectedProblems :+= ((functionType, problems))
        }
        case _: ConstrainProblem => {
          // Solving the merged constraints can still fail, which also rejects the definition.
          constraintSet.resolve(ctx, coerce) match {
            case ErrorResult(problems) =>
              collectedProblems :+= ((functionType, problems))
            case sResult: SolutionResult =>
              (warningMessages ++ sResult.warnings).foreach(w => node.warning(w))
              functionType.resolver match {
                // A custom resolver receives the argument types actually used, including coerced
                // ones. If it answers None, result stays empty and the loop moves on to the next
                // definition.
                case Some(crtr) => result = crtr.resolve(calledArguments, ctx, node)
                case None => {
                  // This is the declared return type with the solved type variables substituted.
                  val substitute = Constraint.substitute(functionType.returnType, sResult.substitution, ctx, force = true)
                  hookDynamicReturnTypesEdge(node, ctx, substitute)
                  result = Some(substitute)
                }
              }
          }
        }
      }
    }
    result match {
      case Some(r) => Left(r)
      case None => Right(collectedProblems)
    }
  }

  /**
   * When the substituted return type is still dynamic, this looks up the called function's
   * subgraph for the given argument types. It then connects the function's node in that subgraph
   * to this call node with a new edge. Nothing happens when the type is not dynamic or no subgraph
   * is found.
   */
  def hookDynamicReturnTypesEdge(node: TypeNode, ctx: WeaveTypeResolutionContext, substitute: WeaveType) = {
    substitute match {
      case DynamicReturnType(arguments, functionNode, _, _) => {
        val subGraph: Option[TypeGraph] = ctx.getFunctionSubGraph(functionNode, arguments.map(_.wtype))
        subGraph match {
          case Some(dataGraph) => {
            val function: TypeNode = dataGraph.findNode(functionNode).get
            val alreadyConnected = node.incomingEdges.exists(_.source == function)
            // This check stops repeated resolutions of the same call from adding duplicate edges.
            if (!alreadyConnected) {
              Edge(function, node)
            }
            function.resultType
          }
          case None => {
          }
        }
      }
      case _ =>
    }
  }
}

class TypeNodeTypeResolver(typeReferenceResolver: WeaveTypeReferenceResolver) extends WeaveTypeResolver {
  /**
   * A type expression evaluates to a type, so its node's type is TypeType wrapping the declared
   * type.
   */
  override def execute(node: TypeNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = Some(TypeType(WeaveType(node.astNode.asInstanceOf[WeaveTypeNode], typeReferenceResolver)))
}

object StringInterpolationTypeResolver extends WeaveTypeResolver {
  override def execute(node: TypeNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = {
    // An interpolation with a single part takes that part's type, which may still be empty. More
    // parts give a plain string with no known value.
    if (node.incomingEdges.size == 1) {
      node.incomingEdges.head._incomingType
    } else {
      Some(StringType())
    }
  }
}

object UnifiedTypeResolver extends WeaveTypeResolver {
  /**
   * Default and conditional expressions get the unification of all their incoming types.
   */
  override def execute(node: TypeNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = Some(TypeHelper.unify(node.incomingEdges.map(_.incomingType)))
}

object ArrayTypeResolver extends WeaveTypeResolver {
  override def execute(node: TypeNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = {
    // An empty array literal is an array of UnknownType. Otherwise the element type unifies all
    // element types, so [1, "a"] gets an array of the unified Number and String types.
    if (node.incomingEdges.isEmpty) {
      Some(ArrayType(UnknownType()))
    } else {
      val arrayTypes = node.incomingEdges.map(e => {
        e.incomingType
      })
      Some(ArrayType(TypeHelper.unify(arrayTypes)))
    }
  }
}

object KeyTypeResolver extends WeaveTypeResolver {
  override def execute(node: TypeNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = {
    val attributeEdges = node.incomingEdges(EdgeLabels.ATTRIBUTE)
    // Only attribute edges typed as name-value pairs count; other attribute types are dropped.
    val attributes = attributeEdges.map(_.incomingType).collect { case t: NameValuePairType => t }
    val localName = node.incomingEdges(EdgeLabels.LOCAL_NAME)
    val ns = node.incomingEdges(EdgeLabels.NAMESPACE)
    val namespaceType = ns.headOption.map(_.incomingType)
    val localNameType = localName.head.incomingType
    // A literal local name becomes a NameType holding a QName, which is qualified only when the
    // namespace type holds a literal URI. A non-literal local name keeps its own type.
    val qName = localNameType match {
      case StringType(Some(localNameValue)) =>
        namespaceType match {
          case Some(NamespaceType(_, Some(UriType(Some(nsValue))))) => NameType(Some(QName(localNameValue, Some(nsValue))))
          case _ => NameType(Some(QName(localNameValue)))
        }
      case _ => localNameType
    }
    Some(KeyType(qName, attributes))
  }

  /**
   * Builds a QName directly from AST nodes. The name and any namespace must both be StringNodes,
   * or a MatchError is raised.
   */
  def toQName(name: AstNode, ns: Option[AstNode]): QName = {
    val nsValue = ns.map { case nsNode: StringNode => nsNode.value }
    name match {
      case ln: StringNode => QName(ln.value, nsValue)
    }
  }
}

/**
 * Uses the same naming rule as keys, without attributes, and returns the name type itself.
 */
object NameTypeResolver extends WeaveTypeResolver {
  override def execute(node: TypeNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = {
    val localName = node.incomingEdges(EdgeLabels.LOCAL_NAME)
    val ns = node.incomingEdges(EdgeLabels.NAMESPACE)
    val namespaceType = ns.headOption.map(_.incomingType)
    val localNameType = localName.head.incomingType
    val qName = localNameType match {
      case StringType(Some(localNameValue)) =>
        namespaceType match {
          case Some(NamespaceType(_, Some(UriType(Some(nsValue))))) => NameType(Some(QName(localNameValue, Some(nsValue))))
          case _ => NameType(Some(QName(localNameValue)))
        }
      case _ => localNameType
    }
    Some(qName)
  }

}

object KeyValuePairTypeResolver extends WeaveTypeResolver {
  override def execute(node: TypeNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = {
    val keyType = node.incomingEdges(EdgeLabels.NAME).head
    val valueType = node.incomingEdges(EdgeLabels.VALUE).head
    // The pair is marked conditional exactly when its AST node has a condition.
    Some(KeyValuePairType(keyType.incomingType, valueType.incomingType, node.astNode.asInstanceOf[KeyValuePairNode].cond.isDefined))
  }
}

/**
 * Unlike key-value pairs, name-value pairs carry no conditional flag.
 */
object NameValuePairTypeResolver extends WeaveTypeResolver {
  override def execute(node: TypeNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = {
    val keyType = node.incomingEdges(EdgeLabels.NAME).head
    val valueType = node.incomingEdges(EdgeLabels.VALUE).head
    Some(NameValuePairType(keyType.incomingType, valueType.incomingType))
  }
}

/**
 * Types an object literal by collecting the properties of its parts, in edge order.
 */
object ObjectTypeResolver extends WeaveTypeResolver {
  override def execute(node: TypeNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = {
    val weaveTypes: Seq[WeaveType] = node.incomingEdges.map(_.incomingType)
    // A key-value pair contributes itself, and an array-typed part contributes the properties of
    // its object elements. Any other part type contributes nothing.
    val properties: Seq[KeyValuePairType] = weaveTypes.flatMap({
      case kv@KeyValuePairType(_, _, _) => Seq(kv)
      case arr: ArrayType => resolveProperties(arr, ctx)
      case _ => Seq()
    })
    Some(ObjectType(properties))
  }

  /**
   * Unions are searched member by member; any other non-array type gives no properties.
   */
  def resolveProperties(expression: WeaveType, ctx: WeaveTypeResolutionContext): Seq[KeyValuePairType] = {
    expression match {
      case ArrayType(of) => resolveObjectProperties(of, ctx)
      case UnionType(types) => types.flatMap(resolveProperties(_, ctx))
      case _ => Seq()
    }
  }

  def resolveObjectProperties(of: WeaveType, ctx: WeaveTypeResolutionContext): Seq[KeyValuePairType] = {
    of match {
      case ObjectType(properties) => properties
      case UnionType(types) => types.flatMap(resolveObjectProperties(_, ctx))
      // A non-object element type contributes properties only if it coerces to an object.
      case _ =>
        TypeCoercer.coerce(of, ObjectType()) match {
          case Some(ObjectType(properties)) => properties
          case None => Seq()
        }
    }
  }

}

class OpNodeTypeResolver(opIdentifier: OpIdentifier) extends WeaveTypeResolver {
  override def execute(node: TypeNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = {
    val incomingTypes = node.incomingEdges.map(_.incomingType)
    // The four ordering comparisons and similarity share one comparator definition, and equality
    // and inequality share one. An operator id not listed is typed by the sdk's definitions of
    // that operator (the extensions' map, upper, ...; typeOf, replace).
    val sdk = ctx.parsingContext.weaveSdk
    // Operators without a fixed definition are looked up in the sdk by name and arity, where the
    // arity is the number of operand edges. Ternary operators always take this path.
    val functionType: FunctionType = opIdentifier match {
      case uop: UnaryOpIdentifier => uop match {
        case AllAttributesSelectorOpId => SystemFunctionDefinitions.allAttributes
        case AllSchemaSelectorOpId => SystemFunctionDefinitions.allSchemaSelector
        case DescendantsSelectorOpId => SystemFunctionDefinitions.descendantsSelectorOps
        case MinusOpId => SystemFunctionDefinitions.minusUnary
        case NamespaceSelectorOpId => SystemFunctionDefinitions.namespaceSelector
        case NotOpId => SystemFunctionDefinitions.notUnary
        case _ => SystemFunctionDefinitions.sdkOperator(sdk.unaryOpDefinitionsWith(uop.name), uop.name, incomingTypes.size)
      }
      case bop: BinaryOpIdentifier => bop match {
        case AdditionOpId => SystemFunctionDefinitions.addition
        case AsOpId => SystemFunctionDefinitions.asDefinition
        case AttributeValueSelectorOpId => SystemFunctionDefinitions.attributeSelectorOps
        case DivisionOpId => SystemFunctionDefinitions.divide
        case DynamicSelectorOpId => SystemFunctionDefinitions.dynamicSelectorOps
        case EqOpId => SystemFunctionDefinitions.equality
        case FilterSelectorOpId => SystemFunctionDefinitions.filterSelector
        case GreaterOrEqualThanOpId => SystemFunctionDefinitions.comparator
        case GreaterThanOpId => SystemFunctionDefinitions.comparator
        case IsOpId => SystemFunctionDefinitions.isDefinition
        case LessOrEqualThanOpId => SystemFunctionDefinitions.comparator
        case LessThanOpId => SystemFunctionDefinitions.comparator
        case SubtractionOpId => SystemFunctionDefinitions.minusOps
        case MultiAttributeValueSelectorOpId => SystemFunctionDefinitions.multiAttributeSelectorOps
        case MultiValueSelectorOpId => SystemFunctionDefinitions.multiValueSelectorOps
        case MultiplicationOpId => SystemFunctionDefinitions.multiply
        case NotEqOpId => SystemFunctionDefinitions.equality
        case RangeSelectorOpId => SystemFunctionDefinitions.rangeSelectorOps
        case RightShiftOpId => SystemFunctionDefinitions.rightShift
        case SchemaValueSelectorOpId => SystemFunctionDefinitions.schemaSelector
        case SimilarOpId => SystemFunctionDefinitions.comparator
        case ValueSelectorOpId => SystemFunctionDefinitions.valueSelectorOps
        case _ => SystemFunctionDefinitions.sdkOperator(sdk.binaryOpDefinitionsWith(bop.name), bop.name, incomingTypes.size)
      }
      case top: TernaryOpIdentifier => SystemFunctionDefinitions.sdkOperator(sdk.ternaryOpDefinitionsWith(top.name), top.name, incomingTypes.size)
    }
    // Operands are passed as call arguments in edge order. This gives operators the same overload
    // matching, union splitting and coercion as function calls, but without the argument-count
    // check.
    FunctionCallNodeResolver.resolveReturnType(functionType, node, incomingTypes, ctx)
  }
}
