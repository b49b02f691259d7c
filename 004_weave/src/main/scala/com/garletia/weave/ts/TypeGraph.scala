/*
 * Builds and runs a dataflow graph that infers types over a parsed AST. TypeGraphBuilder walks the
 * tree, gives each visited AST node its own TypeNode, and links child nodes to parent nodes with
 * Edge objects, some carrying a label for the resolver and an expected type. Variable references
 * are queued during the walk and wired only once it ends. TypeNode.execute runs its resolver and,
 * when the type changes, pushes it along outgoing edges; Edge checks it against the expected type,
 * coerces it or records an error, and schedules the target on the context's executor. TypeGraph
 * holds the nodes, a parent graph for outward lookups and sub-graphs for inward searches.
 */
package com.garletia.weave.ts

import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.conditional.{UnlessNode, WhenNode}
import com.garletia.weave.parser.ast.functions._
import com.garletia.weave.parser.ast.header.directives._
import com.garletia.weave.parser.ast.module.ModuleNode
import com.garletia.weave.parser.ast.patterns._
import com.garletia.weave.parser.ast.structure._
import com.garletia.weave.parser.ast.types.{TypeReferenceNode, WeaveTypeNode}
import com.garletia.weave.parser.ast.variables.{NameIdentifier, VariableReferenceNode}
import com.garletia.weave.parser.phase.ParsingContext
import com.garletia.weave.parser.{InvalidTypeMessage, Message, TypeCoercedMessage}
import com.garletia.weave.scope.{Reference, ScopesNavigator}

import scala.collection.mutable
import scala.collection.mutable.ArrayBuffer

/**
 * A finished graph: the nodes a builder produced plus an optional enclosing graph. Lookups fall
 * through to the parent, so a graph built for one function call can see the declarations of the
 * graph that contains it.
 */
class TypeGraph(val nodes: mutable.Seq[TypeNode], val parentGraph: Option[TypeGraph]) {

  // Claims every node for this graph, and crossGraphEdge depends on that. A node holds only one
  // parentGraph, so if it is handed to a second graph, the graph built last owns it.
  nodes.foreach(_.parentGraph = this)

  private var _subGraph: Seq[TypeGraph] = Seq()

  /**
   * Follows parent links until a graph has no parent. A graph with no parent is its own root.
   */
  def rootGraph(): TypeGraph = parentGraph.map(_.rootGraph()).getOrElse(this)

  def addSubGraph(subGraph: TypeGraph): Unit = {
    _subGraph = _subGraph :+ subGraph
  }

  def subGraphs() = _subGraph

  def removeSubGraphs(subGraphs: Seq[TypeGraph]): Unit = {
    // Removal goes by reference identity (eq), so a structurally equal but distinct graph stays in
    // the list.
    _subGraph = _subGraph.filterNot(graph => subGraphs.exists(_ eq graph))
  }

  /**
   * Matches AST nodes by reference, not equality. It searches this graph, then each ancestor in
   * turn, and never looks into sub-graphs.
   */
  def findNode(astNode: AstNode): Option[TypeNode] = {
    this.nodes.find(_.astNode eq astNode).orElse(parentGraph.flatMap(_.findNode(astNode)))
  }

  /**
   * Depth-first search. This graph and its ancestors come first, then each sub-graph in insertion
   * order, each searching its own sub-graphs recursively. The first hit is returned.
   */
  def findNodeInSubGraphs(astNode: AstNode): Option[TypeNode] = {
    findNode(astNode) match {
      case value@Some(_) => value
      case None =>
        var ret: Option[TypeNode] = None
        val sg = subGraphs()
        val subGraphsCount = sg.length
        var i = 0
        // The loop stops as soon as a sub-graph yields a node, so later sub-graphs are never
        // searched.
        while (i < subGraphsCount && ret.isEmpty) {
          val foundNode = sg(i).findNodeInSubGraphs(astNode)
          if (foundNode.isDefined) {
            ret = foundNode
          }
          i = i + 1
        }
        ret
    }
  }

}

/**
 * One vertex of the graph. It holds the resolved type for one AST node, the edges feeding it and
 * fed by it, and any diagnostics raised while types flow out of it.
 */
case class TypeNode(astNode: AstNode, typeResolver: WeaveTypeResolver) {

  private var _outgoingEdges: Seq[Edge] = Seq()
  private var _incomingEdges: Seq[Edge] = Seq()
  /**
    * A node could be associated to a graph
    */
  var parentGraph: TypeGraph = _
  /**
   * Stays None until the resolver first returns a type. After that it changes only when a
   * different type comes back.
   */
  private var _weaveType: Option[WeaveType] = None
  /**
   * Holds a single error, and a later error() call replaces it. Warnings, by contrast, accumulate.
   */
  var errorMessage: Option[Message] = None
  var warningMessage: Seq[Message] = Seq()

  /**
   * Runs the resolver once inputs are ready, or at once if the resolver can work with partial
   * inputs. Propagation happens only when the result differs from the stored type. This makes
   * repeated scheduling converge: a node whose type stops changing stops waking its targets.
   */
  def execute(ctx: WeaveTypeResolutionContext): Unit = {
    if (typeResolver.supportsPartialResolution || allDependenciesResolved()) {
      val resultType = typeResolver.execute(this, ctx)
      if (resultType.isDefined && (_weaveType.isEmpty || !resultType.get.equals(_weaveType.get))) {
        this._weaveType = resultType
        // Each outgoing edge may schedule its target again, which is how a new type ripples
        // downstream.
        _outgoingEdges.foreach(_.propagateType(this._weaveType.get, ctx))
      }
    }
  }

  /**
   * True when there are no inputs, when the node has a literal type that ignores its inputs, or
   * when every incoming edge already carries a type. Example: with two incoming edges and only one
   * typed, a resolver without partial support waits.
   */
  def allDependenciesResolved(): Boolean = {
    incomingEdges().isEmpty ||
      typeResolver.isInstanceOf[LiteralTypeResolver] ||
      !incomingEdges().exists(!_.incomingTypeDefined)
  }

  def error(message: Message): Unit = {
    errorMessage = Some(message)
  }

  def warning(message: Message): Unit = {
    warningMessage = warningMessage :+ message
  }

  def hasError = errorMessage.isDefined

  def resultType(): Option[WeaveType] = _weaveType

  /**
   * Called from Edge's constructor, so every node's edge lists are filled just by creating an
   * Edge.
   */
  def addOutgoingEdge(edge: Edge) = _outgoingEdges :+= edge

  def addIncomingEdge(edge: Edge) = _incomingEdges :+= edge

  def outgoingEdges() = _outgoingEdges

  def incomingEdges() = _incomingEdges

  /**
   * Filters the inputs by label, for resolvers that need a specific role such as a parameter name
   * or EdgeLabels.VALUE.
   */
  def incomingEdges(label: String) = _incomingEdges.filter(_.label.equals(label))
}

/**
 * A directed dependency: the target's type reads the source's type. The constructor registers the
 * edge with both endpoints, so building an Edge for its side effect is enough to wire it in. An
 * expected type makes the edge check what flows through it, and supportsCoercion decides whether a
 * mismatch may be coerced instead of failing.
 */
case class Edge(source: TypeNode, target: TypeNode, label: String = "", expected: Option[WeaveType] = None, supportsCoercion: Boolean = true) {
  source.addOutgoingEdge(this)
  target.addIncomingEdge(this)

  def crossGraphEdge(): Boolean = {
    // TypeGraph keeps default equality, so this compares graph identity. It is true for edges that
    // reach into a parent graph or another module's graph.
    source.parentGraph != target.parentGraph
  }

  var _incomingType: Option[WeaveType] = None

  /**
   * With no expected type, the actual type passes through unchanged. With one, an assignable type
   * passes. Otherwise, if coercion is allowed and TypeCoercer finds a type, the coerced type
   * passes and a warning is put on the source. Failing both, an error is put on the source. On
   * error the stored type is left as it was and the target is not scheduled.
   */
  def propagateType(actualType: WeaveType, ctx: WeaveTypeResolutionContext) = {
    if (expected.isDefined) {
      val expectedType = expected.get
      if (TypeHelper.canBeAssignedTo(actualType, expectedType)) {
        this._incomingType = Some(actualType)
        ctx.currentExecutor.scheduleNode(target)
      } else if (supportsCoercion) {
        val coercedType = TypeCoercer.coerce(expectedType, actualType)
        if (coercedType.isDefined) {
          source.warning(TypeCoercedMessage(expectedType, actualType))
          this._incomingType = coercedType
          ctx.currentExecutor.scheduleNode(target)
        } else {
          source.error(InvalidTypeMessage(expectedType, actualType))
        }
      } else {
        source.error(InvalidTypeMessage(expectedType, actualType))
      }
    } else {
      this._incomingType = Some(actualType)
      ctx.currentExecutor.scheduleNode(target)
    }
  }

  /**
   * Throws when no type has arrived yet; check incomingTypeDefined first.
   */
  def incomingType(): WeaveType = _incomingType.get

  def incomingTypeDefined(): Boolean = this._incomingType.isDefined

}

/**
 * Labels that let a resolver tell its inputs apart. Function edges use the parameter's own name as
 * the label instead.
 */
object EdgeLabels {
  val PARAMETER = "parameter"
  val PATTERN_EXPRESSION = "pattern_expression"
  val CASE_EXPRESSION = "case_expression"
  val MATCH_EXPRESSION = "match_expression"
  val ATTRIBUTE = "attribute"
  val LOCAL_NAME = "localname"
  val NAME = "name"
  val VALUE = "value"
  val NAMESPACE = "namespace"
  val WHEN = "when"
  val OTHERWISE = "otherwise"
  val CONDITION = "condition"
  val OUTPUT = "output"
  val FUNCTION_BODY = "function_body"
}

/**
 * Turns an AST into a TypeGraph. Node and reference lists accumulate across traverse calls and
 * become the graph in createTypeGraph, so each builder is meant for a single build call.
 */
class TypeGraphBuilder(parsingContext: ParsingContext, scope: ScopesNavigator, parentGraph: Option[TypeGraph] = None,
                       input: Map[String, Option[WeaveType]] = Map(),
                       expectedOutput: Option[WeaveType] = None) {

  private val _nodes = ArrayBuffer[TypeNode]()
  /**
   * Holds references waiting to be wired. They are resolved only after traversal, so a use can
   * come before its declaration in the tree.
   */
  private val _referenceNode = ArrayBuffer[(Reference, TypeNode)]()
  private val typeReferenceResolver= new ScopeGraphTypeReferenceResolver(scope)

  /**
   * A module contributes only its function, var, type and namespace directives; its other elements
   * are skipped. Any other root is traversed as a document.
   */
  def build(node: AstNode): TypeGraph = {
    node match {
      case moduleNode: ModuleNode => moduleNode.elements.foreach {
        case FunctionDirectiveNode(name, functionNode) => processFunctionDirective(name, functionNode)
        case VarDirective(name, value, wtype) => processVarDirective(name, value, wtype)
        case TypeDirective(name, wtype) => processTypeNodeDirective(name, wtype)
        case ns@NamespaceDirective(prefix, uri) => processNamespaceDirective(ns, prefix, uri)
        case _ =>
      }
      case documentNode => traverse(documentNode)
    }
    createTypeGraph()
  }

  /**
   * Builds a graph for one call of a function with known argument types. Each parameter node gets
   * an argument's type, a default value, or no edges at all; then the body feeds a pass-through
   * node for the function itself.
   */
  def build(functionNode: FunctionNode, arguments: Seq[WeaveType]): TypeGraph = {
    val paramList: Seq[FunctionParameter] = functionNode.params.paramList
    if(arguments.size != paramList.length) {
      // When the first parameter has a default, the missing arguments are taken as the leading
      // parameters. Example: params (a = 1, b = 2, c) with one String argument gives defaultValued
      // = 2, so a and b get their defaults and c gets String.
      if(paramList.head.defaultValue.isDefined) {
        val defaultValued = paramList.length - arguments.size
        paramList.slice(0, defaultValued).foreach(param => {
          if (param.defaultValue.isDefined) {
            val paramNode = traverse(param.variable)
            Edge(traverse(param.defaultValue.get), paramNode)
          } else {
            createNode(param.variable)
          }
        })
        paramList.slice(defaultValued, paramList.length).zipWithIndex.foreach(tuple => {
          val idx = tuple._2
          val param = tuple._1
          createNode(param.variable, LiteralTypeResolver(arguments(idx)))
        })
      } else{
        // Otherwise arguments fill parameters from the left. A later parameter with no argument
        // takes its default, or gets a bare node if it has none.
        paramList.zipWithIndex.foreach(tuple => {
          val idx = tuple._2
          val param = tuple._1
          if(arguments.size > idx) {
            createNode(param.variable, LiteralTypeResolver(arguments(idx)))
          } else if(param.defaultValue.isDefined) {
            val paramNode = traverse(param.variable)
            Edge(traverse(param.defaultValue.get), paramNode)
          } else {
            createNode(param.variable)
          }
        })
      }

    } else {
      paramList.zipWithIndex.foreach(tuple => {
        val idx = tuple._2
        val param = tuple._1
        createNode(param.variable, LiteralTypeResolver(arguments(idx)))
      })
    }
    val bodyNode = traverse(functionNode.body)
    // The function AST node stands for the call's result, and the body's type flows into it
    // unchanged.
    val result = createNode(functionNode, PassThroughTypeResolver)
    Edge(bodyNode, result)
    createTypeGraph()
  }

  private def createTypeGraph() = {
    // Wires each queued reference from its declaration's node to the referencing node. A reference
    // that cannot be resolved aborts the whole build.
    _referenceNode.foreach {
      case (referenceNode, typeNode) =>
        resolveReferenceNode(referenceNode) match {
        case Some(sourceNode) => Edge(sourceNode, typeNode)
        case None => throw new RuntimeException(s"Unable to resolve reference to ${referenceNode.referencedNode.name} from ${referenceNode.moduleSource.getOrElse("local module")}")
      }
    }
    new TypeGraph(_nodes, parentGraph)
  }

  /**
   * A reference with no module source is looked up in this builder's nodes and then in the parent
   * graph. A reference into another module is looked up in that module's type-checking result, and
   * gives None when the module has none yet.
   */
  def resolveReferenceNode(referenceNode: Reference): Option[TypeNode] = {
    if (referenceNode.moduleSource.isEmpty) {
      findNode(referenceNode.referencedNode)
    } else {
      val module = parsingContext.getTypeCheckingForModule(referenceNode.moduleSource.get)
      if (module.hasResult) {
        module.getResult().dataGraph.findNode(referenceNode.referencedNode)
      } else {
        None
      }
    }
  }

  /**
   * Makes a fresh node for every call. Traversing the same AST node twice yields two TypeNodes,
   * and findNode returns the earlier one.
   */
  private def traverse(node: AstNode): TypeNode = traverseNode(node, createNode(node))

  private def traverseNode(node: AstNode, result: TypeNode): TypeNode = {
    node match {
      case DocumentNode(header, root) =>
        // An expected output passed to the builder takes precedence. The output directive's
        // declared type is used only when none was passed.
        var outputType = expectedOutput
        header.directives.foreach {
          case FunctionDirectiveNode(name, functionNode) =>
            processFunctionDirective(name, functionNode)
          case VarDirective(name, value, wtype) =>
            processVarDirective(name, value, wtype)
          case TypeDirective(name, wtype) =>
            processTypeNodeDirective(name, wtype)
          case ns@NamespaceDirective(prefix, uri) => processNamespaceDirective(ns, prefix, uri)
          case InputDirective(name, _, _, wtype) =>
            // Input types come first from the caller's map, then from the directive's declared
            // type, and otherwise from an unknown-type resolver. The input node has no incoming
            // edges, so it resolves on its own.
            input.get(name.name) match {
              case Some(Some(inputType)) =>
                createNode(name, LiteralTypeResolver(inputType))
              case _ =>
                if (wtype.isDefined) {
                  createNode(name, LiteralTypeResolver(WeaveType(wtype.get, typeReferenceResolver)))
                } else {
                  createNode(name, UnknownTypeResolver)
                }
            }
          case OutputDirective(_, _, wtype) =>
            outputType = if (outputType.isEmpty) wtype.map(WeaveType(_, typeReferenceResolver)) else outputType
          case _ =>
        }

        val rootNode = traverse(root)
        // The root's type flows into the document node, checked against the output type when there
        // is one.
        Edge(rootNode, result, EdgeLabels.OUTPUT, outputType)
      case UsingNode(vars, expr) =>
        vars.assignmentSeq.foreach(param => {
          val name = traverse(param.name)
          val value = traverse(param.value)
          Edge(value, name)
        })
        val source = traverse(expr)
        Edge(source, result)
      // A function counts as fully typed only if every parameter and the return type are declared.
      // Then the body is traversed and checked against the return type, and mismatches are errors
      // rather than coercions.
      case FunctionNode(args, body, wtype) =>
        val typedFunction = !args.paramList.exists(_.wtype.isEmpty) && wtype.isDefined
        if (typedFunction) {
          args.paramList.foreach(arg => {
            val defaultValue = arg.defaultValue
            val argumentNode = createNode(arg.variable, LiteralTypeResolver(WeaveType(arg.wtype.get, typeReferenceResolver)))
            Edge(argumentNode, result, arg.variable.name)
            if (defaultValue.isDefined) {
              Edge(traverse(defaultValue.get), argumentNode, expected = arg.wtype.map(WeaveType(_, typeReferenceResolver)), supportsCoercion = false)
            }
          })
          Edge(traverse(body), result, EdgeLabels.FUNCTION_BODY, wtype.map(WeaveType(_, typeReferenceResolver)), supportsCoercion = false)
        } else {
          // For a function that is not fully typed, the body is not traversed here;
          // build(functionNode, arguments) does that per call. A default value's type feeds the
          // function node under the parameter's name, and a parameter with neither a default nor a
          // type adds no edge.
          args.paramList.foreach(arg => if (arg.defaultValue.isDefined) {
            Edge(traverse(arg.defaultValue.get), result, arg.variable.name, arg.wtype.map(WeaveType(_, typeReferenceResolver)), supportsCoercion = false)
          } else if(arg.wtype.isDefined) {
            Edge(createNode(arg.variable, LiteralTypeResolver(WeaveType(arg.wtype.get, typeReferenceResolver))), result, arg.variable.name)
          })
        }
      case OverloadedFunctionNode(functionValues) =>
        functionValues.foreach(function => Edge(traverse(function), result))
      case VariableReferenceNode(variable) =>
        scope.resolveVariable(variable) match {
          // Queued, not wired: the declaration's node may not exist until traversal ends.
          case Some(referenceNode) => _referenceNode.append((referenceNode, result))
          case None => throw new RuntimeException(s"Invalid variable reference node ${variable.name} at\n" + node.location().locationString)
        }
      case ns: NamespaceNode =>
        scope.resolveReference(ns) match {
          // Reuses the declaration's node when it already exists, so the namespace keeps one typed
          // node. A namespace the scope cannot resolve is left with no input.
          case Some(namespace) => findNode(namespace) match {
            case Some(x) => Edge(x, result)
            case None=>Edge(traverse(namespace), result)
          }
          case None =>
        }
      case _: StringInterpolationNode =>
        // Each interpolated part should be a String; other types may be coerced, which leaves a
        // warning.
        node.children.foreach(child => Edge(traverse(child), result, expected = Some(StringType())))
      case KeyValuePairNode(key, value, cond) =>
        Edge(traverse(key), result, EdgeLabels.NAME)
        Edge(traverse(value), result, EdgeLabels.VALUE)
        if (cond.isDefined) {
          Edge(traverse(cond.get), result, expected = Some(BooleanType()))
        }
      case NameValuePairNode(key, value, cond) =>
        Edge(traverse(key), result, EdgeLabels.NAME)
        Edge(traverse(value), result, EdgeLabels.VALUE)
        if (cond.isDefined) {
          Edge(traverse(cond.get), result, expected = Some(BooleanType()))
        }
      case KeyNode(keyName, ns, attr, _) =>
        Edge(traverse(keyName), result, EdgeLabels.LOCAL_NAME)
        if (ns.isDefined) {
          Edge(traverse(ns.get), result, EdgeLabels.NAMESPACE)
        }
        if (attr.isDefined) {
          attr.get.children.foreach(child => Edge(traverse(child), result, EdgeLabels.ATTRIBUTE))
        }
      case DynamicKeyNode(keyName, attr, _) =>
        // A dynamic key name must be a Key, String or Name, and a type outside that union is
        // coerced or reported.
        Edge(traverse(keyName), result, EdgeLabels.LOCAL_NAME, expected = Some(UnionType(Seq(KeyType(AnyType()), StringType(), NameType()))))
        if (attr.isDefined) {
          attr.get.children.foreach(child => Edge(traverse(child), result, EdgeLabels.ATTRIBUTE))
        }
      case NameNode(keyName, ns) =>
        Edge(traverse(keyName), result, EdgeLabels.LOCAL_NAME)
        if (ns.isDefined) {
          Edge(traverse(ns.get), result, EdgeLabels.NAMESPACE)
        }
      case PatternMatcherNode(lhs, patterns, _) =>
        // The matched value is traversed once and shared as the PATTERN_EXPRESSION input of every
        // case.
        val matchNode = traverse(lhs)
        patterns.patterns.map {
          case regexPatternNode: RegexPatternNode =>
            val caseExpressionNode = regexPatternNode.pattern
            val name = regexPatternNode.name
            val matchExpressionNode = regexPatternNode.onMatch
            // In the regex case both the pattern and the match body are wrapped in a one-parameter
            // function, so the case's binding name acts as a parameter; the matched value itself
            // must be a String.
            val patternExpression = createNode(regexPatternNode, WeaveTypeResolver(regexPatternNode, typeReferenceResolver))
            Edge(matchNode, patternExpression, EdgeLabels.PATTERN_EXPRESSION, expected = Some(StringType()))
            Edge(traverse(FunctionNode(FunctionParameters(Seq(FunctionParameter(name))), matchExpressionNode)), patternExpression, EdgeLabels.MATCH_EXPRESSION)
            Edge(traverse(FunctionNode(FunctionParameters(Seq(FunctionParameter(name))), caseExpressionNode)), patternExpression, EdgeLabels.CASE_EXPRESSION)
            patternExpression
          case typePatternNode@TypePatternNode(caseExpressionNode, name, matchExpressionNode, _) =>
            buildPattern(typePatternNode, matchNode, caseExpressionNode,
              FunctionNode(FunctionParameters(Seq(FunctionParameter(name))), matchExpressionNode))
          case traitPatternNode@TraitPatternNode(caseExpressionNode, name, matchExpressionNode, _) =>
            buildPattern(traitPatternNode, matchNode, caseExpressionNode,
              FunctionNode(FunctionParameters(Seq(FunctionParameter(name))), matchExpressionNode))
          case literalPatternNode@LiteralPatternNode(caseExpressionNode, name, matchExpressionNode, _) =>
            buildPattern(literalPatternNode, matchNode, caseExpressionNode,
              FunctionNode(FunctionParameters(Seq(FunctionParameter(name))), matchExpressionNode))
          case expressionPatternNode@ExpressionPatternNode(caseExpressionNode, name, matchExpressionNode, _) =>
            // Expression patterns wrap both the guard and the body, since both can read the bound
            // name.
            buildPattern(expressionPatternNode, matchNode,
              FunctionNode(FunctionParameters(Seq(FunctionParameter(name))), caseExpressionNode),
              FunctionNode(FunctionParameters(Seq(FunctionParameter(name))), matchExpressionNode))
          // A default case has no case expression, only the matched value and the body.
          case defaultPatternNode@DefaultPatternNode(value, name, _) =>
            val patternNode = createNode(defaultPatternNode, WeaveTypeResolver(defaultPatternNode, typeReferenceResolver))
            Edge(matchNode, patternNode, EdgeLabels.PATTERN_EXPRESSION)
            Edge(traverse(FunctionNode(FunctionParameters(Seq(FunctionParameter(name))), value)), patternNode, EdgeLabels.MATCH_EXPRESSION)
            patternNode
        }.foreach(child => {
          Edge(child, result)
        })
      case WhenNode(when, condition, otherwise, _) =>
        Edge(traverse(when), result, EdgeLabels.WHEN)
        // The branches are told apart by label, and the condition must be Boolean.
        Edge(traverse(condition), result, EdgeLabels.CONDITION, expected = Some(BooleanType()))
        Edge(traverse(otherwise), result, EdgeLabels.OTHERWISE)
      case UnlessNode(when, condition, otherwise, _) =>
        Edge(traverse(when), result, EdgeLabels.WHEN)
        Edge(traverse(condition), result, EdgeLabels.CONDITION, expected = Some(BooleanType()))
        Edge(traverse(otherwise), result, EdgeLabels.OTHERWISE)
      case FunctionCallNode(function, args) =>
        Edge(traverse(function), result)
        // Arguments carry the PARAMETER label in call order, next to an unlabeled edge from the
        // callee.
        args.children.foreach(child => Edge(traverse(child), result, EdgeLabels.PARAMETER))
      case _: ObjectNode =>
        node.children.foreach {
          case child@KeyValuePairNode(_, _, _) => Edge(traverse(child), result)
          // Children that are not key-value pairs are treated as spread expressions and must be an
          // array of objects.
          case child => Edge(traverse(child), result, expected = Some(ArrayType(ObjectType())))
        }
      case _: AttributesNode =>
        node.children.foreach {
          case child@NameValuePairNode(_, _, _) => Edge(traverse(child), result)
          // Inside attributes, anything that is not a name-value pair must be an object.
          case child => Edge(traverse(child), result, expected = Some(ObjectType()))
        }
      case KeyValuePairNode(key, value, cond) =>
        Edge(traverse(key), result)
        Edge(traverse(value), result)
        if (cond.isDefined) {
          Edge(traverse(cond.get), result, expected = Some(BooleanType()))
        }
      case NameValuePairNode(key, value, cond) =>
        Edge(traverse(key), result)
        Edge(traverse(value), result)
        if (cond.isDefined) {
          Edge(traverse(cond.get), result, expected = Some(BooleanType()))
        }
      case DynamicKeyNode(key, attr, _) =>
        Edge(traverse(key), result, expected = Some(UnionType(Seq(KeyType(AnyType()), StringType(), NameType()))))
        if (attr.isDefined) {
          Edge(traverse(attr.get), result)
        }
      // The node is already created by traverse, but no edges are added: a type node is typed by
      // itself, schema included.
      case _: WeaveTypeNode =>
      //Nothing to do, skip
      case _ =>
        // Any other AST kind just feeds its children's types into its own node, unlabeled.
        traverseChildren(node, result)
    }
    result
  }

  /**
   * The URI must be a Uri. The directive node then feeds the prefix identifier, so references to
   * the prefix resolve to the namespace's type.
   */
  def processNamespaceDirective(nd:NamespaceDirective,prefix: NameIdentifier, uri: UriNode) = {
    val namespace = createNode(nd)
    Edge(traverse(uri),namespace, expected = Some(UriType()))
    Edge(namespace,traverse(prefix))
  }

  /**
   * The function value feeds the name node, where references to the name are resolved.
   */
  def processFunctionDirective(variable: NameIdentifier, literal: AstNode) = Edge(traverse(literal), traverse(variable))

  def processVarDirective(variable: NameIdentifier, literal: AstNode, wtype: Option[WeaveTypeNode]) = {
    val requiredType = wtype.map(WeaveType(_, typeReferenceResolver))
    // With a declared type, the variable's node is fixed to that type and stops depending on its
    // value. The value edge only checks the value, and a mismatch is an error on the value's node,
    // never a coercion.
    val variableNode = if (requiredType.isDefined) traverseNode(variable, createNode(variable, LiteralTypeResolver(requiredType.get))) else traverse(variable)
    Edge(traverse(literal), variableNode, expected = requiredType, supportsCoercion = false)
  }

  /**
   * The type expression gets a node but is not traversed, so its inner nodes get no nodes of their
   * own.
   */
  def processTypeNodeDirective(variable: NameIdentifier, literal: AstNode) = Edge(createNode(literal), traverse(variable))

  /**
   * Every node must pass through _nodes; a node left out would be missing from the graph and from
   * findNode.
   */
  def createNode(node: AstNode, resolver: WeaveTypeResolver): TypeNode = {
    val result = TypeNode(node, resolver)
    _nodes.append(result)
    result
  }

  def createNode(node: AstNode): TypeNode = {
    val resolver: WeaveTypeResolver = WeaveTypeResolver(node, typeReferenceResolver)
    createNode(node, resolver)
  }

  /**
   * Creates the pattern node before its children, so it comes earlier in _nodes than the nodes its
   * case and body produce.
   */
  def buildPattern(patternExpressionNode: PatternExpressionNode, matchNode: TypeNode, caseNode: AstNode, onMatch: FunctionNode): TypeNode = {
    val patternExpression = TypeNode(patternExpressionNode, WeaveTypeResolver(patternExpressionNode, typeReferenceResolver))
    _nodes.append(patternExpression)
    val matchExpression = traverse(onMatch)
    val caseExpression = traverse(caseNode)
    // Match node is the variable using in the value:(match---<más>--) selector
    Edge(matchNode, patternExpression, EdgeLabels.PATTERN_EXPRESSION)
    // Match expression is the RHS '(match ..... ---<más>--)'
    Edge(matchExpression, patternExpression, EdgeLabels.MATCH_EXPRESSION)
    // Case Expression is the LHS '(--<más>--- ) -> .. '
    Edge(caseExpression, patternExpression, EdgeLabels.CASE_EXPRESSION)
    patternExpression
  }

  /**
   * Checks nodes made so far by this builder, then the parent graph chain.
   */
  def findNode(referenceNode: AstNode): Option[TypeNode] = {
    val localNode = findLocalNode(referenceNode)
    localNode.orElse(parentGraph.flatMap(_.findNode(referenceNode)))
  }

  private def findLocalNode(referenceNode: AstNode) = {
    this._nodes.find(_.astNode eq referenceNode)
  }

  /**
   * Fallback wiring: every child feeds the parent without a label or expected type.
   */
  def traverseChildren(node: AstNode, result: TypeNode): Unit = node.children.foreach(child => Edge(traverse(child), result))

}

/**
 * Entry points: one builds a graph for a document or module, the other builds a per-call graph
 * nested under an existing graph.
 */
object TypeGraph {

  def apply(parsingContext: ParsingContext,
            scopesNavigator: ScopesNavigator,
            documentNode: AstNode,
            inputs: Map[String, Option[WeaveType]] = Map(),
            expectedOutput: Option[WeaveType] = None,
            parentGraph: Option[TypeGraph] = None): TypeGraph = {
    new TypeGraphBuilder(parsingContext, scopesNavigator, parentGraph, inputs, expectedOutput).build(documentNode)
  }

  def apply(parsingContext: ParsingContext,
            parentGraph: TypeGraph,
            scopesNavigator: ScopesNavigator,
            functionNode: FunctionNode,
            invocationParameters: Seq[WeaveType]): TypeGraph = {
    // Nested under the caller's graph, so references in the body can resolve to the enclosing
    // declarations. No inputs or expected output are passed here.
    new TypeGraphBuilder(parsingContext, scopesNavigator, Some(parentGraph)).build(functionNode, invocationParameters)
  }

}
