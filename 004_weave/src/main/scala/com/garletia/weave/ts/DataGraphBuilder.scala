/*
 * Turns a parsed AST into the node-and-edge graph used for type inference. Through traverse each
 * AST node reached gets at most one graph node, and traverseNode then adds edges from the nodes it
 * depends on, tagging them with labels and expected types per construct. Directives in a module or
 * document header are wired first, so later references can find the declared names. Lookups go
 * through findNode, which also searches the parent graph, and the type reference resolver shares
 * that lookup. Each build returns a DataGraph over every node created so far.
 */
package com.garletia.weave.ts

import com.garletia.weave.parser.ast._
import com.garletia.weave.parser.ast.conditional.{UnlessNode, WhenNode}
import com.garletia.weave.parser.ast.functions._
import com.garletia.weave.parser.ast.header.directives.{FunctionDirectiveNode, InputDirective, NamespaceDirective, OutputDirective, PrefixNode, TypeDirective, VarDirective}
import com.garletia.weave.parser.ast.module.ModuleNode
import com.garletia.weave.parser.ast.patterns.{DefaultPatternNode, ExpressionPatternNode, LiteralPatternNode, PatternExpressionNode, PatternMatcherNode, RegexPatternNode, TraitPatternNode, TypePatternNode}
import com.garletia.weave.parser.ast.structure._
import com.garletia.weave.parser.ast.types.{TypeReferenceNode, WeaveTypeNode}
import com.garletia.weave.parser.ast.variables.{NameIdentifier, VariableReferenceNode}
import com.garletia.weave.scope.ScopesNavigator

import scala.collection.mutable

class DataGraphBuilder(scope : ScopesNavigator, parentGraph: Option[NodeGraph] = None, input : Map[String, Option[WeaveType]] = Map(), expectedOutput : Option[WeaveType] = None) {

  /**
   * Every node created by this builder, in creation order. The DataGraph returned by build wraps
   * this same mutable buffer, and all lookups scan it linearly.
   */
  private val _nodes: mutable.ArrayBuffer[Node] = new mutable.ArrayBuffer()

  /**
   * Resolves type references in declared types through findNode, so it sees this builder's nodes
   * and those of any parent graph as they exist at lookup time.
   */
  private val typeReferenceResolver: ScopeGraphTypeReferenceResolver = new ScopeGraphTypeReferenceResolver(scope, findNode)

  /**
   * For a module, only its function, var, type and namespace directives become nodes; other
   * directives are skipped, and nothing else in the module is traversed. Any other node, such as a
   * document, is traversed as a whole.
   */
  def build(node: AstNode): DataGraph = {
    //Initialize the directives
    node match {
      case ModuleNode(directives, _) => {
        directives.foreach {
          case FunctionDirectiveNode(name, literal) => processFunctionDirective(name, literal)
          case VarDirective(name, value, wtype) => processVarDirective(name, value, wtype)
          case TypeDirective(name, node) => processTypeNodeDirective(name, node)
          case NamespaceDirective(prefix, node) => processNamespaceDirective(prefix, node)
          case _ =>
        }
      }
      case _ => traverse(node)
    }
    DataGraph(_nodes, parentGraph)
  }

  /**
   * Builds the graph for one call of a function. Parameter nodes are created first with the call's
   * argument types, so references to them inside the body resolve to these nodes instead of new
   * ones.
   */
  def build(functionNode: FunctionNode, arguments: Seq[WeaveType]): DataGraph = {
    var paramList: Seq[FunctionParameter] = functionNode.params.paramList
    if (arguments.size != paramList.length) {
      // When the counts differ and the first parameter has a default, arguments fill the trailing
      // parameters. For example, three parameters and one argument give defaultValued = 2, so the
      // first two parameters take their defaults and the third takes arguments(0).
      if (paramList.head.defaultValue.isDefined) {
        //Partially defined types.
        val defaultValued = paramList.length - arguments.size
        paramList.slice(0, defaultValued).foreach(param => {
          //Creating nodes for parameters.
          if (param.defaultValue.isDefined) {
            val paramNode: Node = traverse(param.variable)
            Edge(traverse(param.defaultValue.get), paramNode)
          } else {
            createNode(param.variable)
          }
        })
        paramList.slice(defaultValued, paramList.length).zipWithIndex.foreach {
          case (param, i) => {
            createNode(param.variable, LiteralTypeResolver(arguments(i)))
          }
        }
      } else {
        //Partially defined types.
        paramList.zipWithIndex.foreach {
          // Otherwise arguments fill parameters from the left, and only the missing trailing ones
          // fall back to defaults. With three parameters and two arguments, the third uses its
          // default.
          case (param, i) => {
            if (arguments.size <= i) {
              if (param.defaultValue.isDefined) {
                val paramNode = traverse(param.variable)
                Edge(traverse(param.defaultValue.get), paramNode)
              } else {
                createNode(param.variable)
              }
            } else {
              createNode(param.variable, LiteralTypeResolver(arguments(i)))
            }
          }
        }
      }
    } else {
      // Equal counts: each parameter is fixed to the type of the argument in the same position.
      paramList.zipWithIndex.foreach {
        case (param, i) => {
          createNode(param.variable, LiteralTypeResolver(arguments(i)))
        }
      }
    }
    val bodyNode = traverse(functionNode.body)
    // The function's own node passes its input through, and that input is the body, so it carries
    // the body's type as the call's result.
    val result = createNode(functionNode, PassThroughTypeResolver)
    Edge(bodyNode, result)
    DataGraph(_nodes, parentGraph)
  }

  /**
   * Reuses the node already built for this AST node. Otherwise the node is created and registered
   * before its children are visited, so a path that leads back to the same AST node during
   * traversal finds it instead of recursing again.
   */
  private def traverse(node: AstNode): Node = {
    findLocalNode(node) match {
      case Some(graphNode) => {
        graphNode
      }
      case None => {
        traverseNode(node, createNode(node))
      }
    }
  }

  def traverseNode(node: AstNode, result: Node): Node = {
    node match {
      case DocumentNode(header, root) => {
        // An output type passed to the builder takes precedence over any output directive in the
        // header.
        var outputType: Option[WeaveType] = expectedOutput;
        header.directives.foreach {
          case FunctionDirectiveNode(name, literal)              => processFunctionDirective(name, literal)
          case VarDirective(name, value, wtype)                  => processVarDirective(name, value, wtype)
          case TypeDirective(name, node)                         => processTypeNodeDirective(name, node)
          case NamespaceDirective(prefix, node)                  => processNamespaceDirective(prefix, node)
          // Inputs become nodes with a fixed type. A configured type for this input name wins,
          // then the type declared in the directive, else the type is unknown. An input configured
          // as None is treated like an unconfigured one.
          case InputDirective(name @ NameIdentifier(inputName, _), wtype) => {
            input.get(inputName) match {
              //If the input is configured we used as a literal type resolver.
              case Some(Some(inputType)) => createNode(name, LiteralTypeResolver(inputType))
              case _ => {
                if (wtype.isDefined) {
                  //If a type is declared in the header we take that in consideration.
                  createNode(name, LiteralTypeResolver(WeaveType(wtype.get, typeReferenceResolver)))
                } else {
                  createNode(name, UnknownTypeResolver)
                }
              }
            }
          }
          case OutputDirective(wtype)                            => {
            outputType = if (outputType.isEmpty) wtype.map(WeaveType(_, typeReferenceResolver)) else outputType
          }
          case _                                                 =>
        }
        val rootNode = traverse(root)
        // The root's type flows into the document node over the OUTPUT edge, carrying the expected
        // output type when one is known.
        Edge(rootNode, result, EdgeLabels.OUTPUT, outputType)
      }

      // Each bound variable takes its value from its default expression, so every parameter of a
      // using block must have one, since get is called on it.
      case UsingNode(vars, expr)                             => {
        vars.paramList.foreach(param => {
          val name = traverse(param.variable)
          val value = traverse(param.defaultValue.get)
          Edge(value, name)
        })
        val source = traverse(expr)
        Edge(source, result)
      }

      //TODO If the parameter is typed maybe we need to create a node for typing that value and make a pass through.
      //TODO If the argument have a default value has a relation with the output
      case FunctionNode(args, body, wtype) => {
        //If all parameters are typed and the return type it means that the output of the function does not depends
        // on the parameters but just the type defined.
        var typedFunction = true
        // The function counts as fully typed only when every parameter and the return type are
        // declared. A function with no parameters and a declared return type qualifies.
        args.paramList.foreach(p => {
          typedFunction = typedFunction && p.wtype.isDefined
        })
        typedFunction = typedFunction && wtype.isDefined
        // Fully typed: each parameter node is fixed to its declared type and linked to the
        // function node under the parameter's name. A default value feeds the parameter node and
        // is checked against the declared type, and the body edge carries the declared return
        // type.
        if (typedFunction) {
          args.paramList.foreach(arg => {
            val defaultValue = arg.defaultValue
            val argumentNode = createNode(arg.variable, LiteralTypeResolver(WeaveType(arg.wtype.get, typeReferenceResolver)))
            Edge(argumentNode, result, label = arg.variable.name)
            if (defaultValue.isDefined) {
              val defaultNode = traverse(defaultValue.get)
              Edge(defaultNode, argumentNode, wtype = arg.wtype.map(WeaveType(_, typeReferenceResolver)), crossGraphEdge = false)
            }
          })
          Edge(traverse(body), result, label = EdgeLabels.FUNCTION_BODY, wtype = wtype.map(WeaveType(_, typeReferenceResolver)), crossGraphEdge = false)
        } else {
          // Means that at least must be resolve from the parameters and the body.
          args.paramList.foreach(arg => {
            // Not fully typed: the body is not traversed here, since its type depends on the
            // arguments; only build(functionNode, arguments) turns it into nodes, with concrete
            // argument types. Only defaults and declared parameter types are wired now, and a
            // parameter with neither gets no node.
            if (arg.defaultValue.isDefined) {
              Edge(traverse(arg.defaultValue.get), result, arg.variable.name, arg.wtype.map(WeaveType(_, typeReferenceResolver)), crossGraphEdge = false)
            } else if(arg.wtype.isDefined) {
              Edge(createNode(arg.variable, LiteralTypeResolver(WeaveType(arg.wtype.get, typeReferenceResolver))), result, arg.variable.name)
            }
          })
        }
      }

      case ref: VariableReferenceNode => {
        // A reference is linked to the node of its declaration, searched here and in parent
        // graphs. Only if no node exists is the declaration traversed into this graph. A reference
        // the scope cannot resolve aborts the build with a RuntimeException naming the variable.
        scope.resolveReference(ref) match {
          case Some(referenceNode) => {
            findNode(referenceNode.asInstanceOf[AstNode]) match {
              case Some(sourceNode) => {
                Edge(sourceNode, result)
              }
              case _ => Edge(traverse(referenceNode.asInstanceOf[AstNode]), result)
            }
          }
          case _ => throw new RuntimeException("Invalid variable reference node " + ref.variable.name)
        }
      }

      case ns: NamespaceNode => {
        // Same lookup as for variables, but a namespace that does not resolve adds no edge and
        // raises nothing.
        scope.resolveReference(ns) match {
          case Some(namespace) => {
            findNode(namespace) match {
              case Some(x) => {
                Edge(x, result)
              }
              case _ => Edge(traverse(namespace), result)
            }
          }
          case _ =>
          //TODO Validate unknown namespace.
        }
      }

      case str@StringInterpolationNode(_, _) => {
        ////TODO Check that all children are strings.
        str.children.foreach(child => {
          // Every interpolated part is expected to be a string.
          Edge(traverse(child), result, wtype = Some(StringType()))
        })
      }

      // Key and value edges are labeled so the two inputs can be told apart, and an optional
      // condition is expected to be boolean.
      case KeyValuePairNode(key, value, cond) => {
        Edge(traverse(key), result, EdgeLabels.NAME)
        Edge(traverse(value), result, EdgeLabels.VALUE)
        if (cond.isDefined) {
          Edge(traverse(cond.get), result, wtype = Some(BooleanType()))
        }
      }

      case NameValuePairNode(key, value, cond) => {
        Edge(traverse(key), result, EdgeLabels.NAME)
        Edge(traverse(value), result, EdgeLabels.VALUE)
        if (cond.isDefined) {
          Edge(traverse(cond.get), result, wtype = Some(BooleanType()))
        }
      }

      // Local name, optional namespace and each attribute become labeled inputs of the key node.
      case KeyNode(keyName, ns, atr, _) => {
        Edge(traverse(keyName), result, label = EdgeLabels.LOCAL_NAME)
        if (ns.isDefined) {
          Edge(traverse(ns.get), result, label = EdgeLabels.NAMESPACE)
        }
        if (atr.isDefined) {
          atr.get.children.foreach(child => Edge(traverse(child), result, EdgeLabels.ATTRIBUTE))
        }
      }

      case DynamicKeyNode(keyName, atr, _) => {
        Edge(traverse(keyName), result, label = EdgeLabels.LOCAL_NAME)
        if (atr.isDefined) {
          atr.get.children.foreach(child => Edge(traverse(child), result, EdgeLabels.ATTRIBUTE))
        }
      }

      case NameNode(keyName, ns) => {
        Edge(traverse(keyName), result, label = EdgeLabels.LOCAL_NAME)
        if (ns.isDefined) {
          Edge(traverse(ns.get), result, label = EdgeLabels.NAMESPACE)
        }
      }

      //TODO Check the type
      // * RegexPattern returns a ObjectType(fields : zero or many) when there is capture groups, String when is true false when not
      // * TypePattern returns a Boolean
      // * LiteralPattern<T> returns a Boolean
      case PatternMatcherNode(lhs, pattern, _) => {
        // The matched expression is traversed once, and its node is shared by every pattern. Each
        // pattern becomes its own node feeding the matcher.
        val matchNode: Node = traverse(lhs)
        val ifBranches: Seq[Node] = pattern.patterns.map {
          case n@RegexPatternNode(caseExpressionNode, name, matchExpressionNode, _) => {
            // Regex patterns expect a string input. Match and case expressions are wrapped in a
            // synthetic one-parameter function binding the pattern's name, so the name is in scope
            // as a parameter inside them.
            val patternExpression: Node = createNode(n, WeaveTypeResolver(n, typeReferenceResolver))
            //Capture Groups type
            Edge(matchNode, patternExpression, label = EdgeLabels.PATTERN_EXPRESSION, wtype = Some(StringType()))
            Edge(traverse(FunctionNode(FunctionParameters(Seq(FunctionParameter(name))), matchExpressionNode)), patternExpression, label = EdgeLabels.MATCH_EXPRESSION)
            Edge(traverse(FunctionNode(FunctionParameters(Seq(FunctionParameter(name))), caseExpressionNode)), patternExpression, label = EdgeLabels.CASE_EXPRESSION)
            patternExpression
          }
          case n@TypePatternNode(caseExpressionNode, name, matchExpressionNode, _)    => buildPattern(n, matchNode, caseExpressionNode, FunctionNode(FunctionParameters(Seq(FunctionParameter(name))), matchExpressionNode))
          case n@TraitPatternNode(caseExpressionNode, name, matchExpressionNode, _)   => buildPattern(n, matchNode, caseExpressionNode, FunctionNode(FunctionParameters(Seq(FunctionParameter(name))), matchExpressionNode))
          case n@LiteralPatternNode(caseExpressionNode, name, matchExpressionNode, _) => buildPattern(n, matchNode, caseExpressionNode, FunctionNode(FunctionParameters(Seq(FunctionParameter(name))), matchExpressionNode))
          // Type, trait and literal patterns traverse their case expression as is. An expression
          // pattern instead wraps both its case and match expressions as functions of the bound
          // name.
          case n@ExpressionPatternNode(caseExpressionNode, name, matchExpressionNode, _) => buildPattern(n, matchNode, FunctionNode(FunctionParameters(Seq(FunctionParameter(name))), caseExpressionNode), FunctionNode(FunctionParameters(Seq(FunctionParameter(name))), matchExpressionNode))
          // The default pattern has no case expression, and its input edge carries no expected
          // type.
          case n@DefaultPatternNode(matchExpressionNode, name, _) => {
            val patternNode: Node = createNode(n, WeaveTypeResolver(n, typeReferenceResolver))
            Edge(matchNode, patternNode, label = EdgeLabels.PATTERN_EXPRESSION) //TODO Default does not require a type? or any?
            Edge(traverse(FunctionNode(FunctionParameters(Seq(FunctionParameter(name))), matchExpressionNode)), patternNode, label = EdgeLabels.MATCH_EXPRESSION)
            patternNode
          }
        }
        // Each pattern node feeds the matcher's result node, which gets one unlabeled input per
        // branch.
        ifBranches.foreach(patternNode => {
          Edge(patternNode, result) //TODO Require a boolean
        })
      }

      // When and unless are wired the same way: three labeled inputs, and only the condition is
      // expected to be boolean.
      case WhenNode(whenNode, condition, otherwiseNode, _) => {
        Edge(traverse(whenNode), result, label = EdgeLabels.WHEN)
        Edge(traverse(condition), result, label = EdgeLabels.CONDITION, wtype = Some(BooleanType()))
        Edge(traverse(otherwiseNode), result, label = EdgeLabels.OTHERWISE)
      }

      case UnlessNode(whenNode, condition, otherwiseNode, _) => {
        Edge(traverse(whenNode), result, label = EdgeLabels.WHEN)
        Edge(traverse(condition), result, label = EdgeLabels.CONDITION, wtype = Some(BooleanType()))
        Edge(traverse(otherwiseNode), result, label = EdgeLabels.OTHERWISE)
      }

      ////TODO Check that function is callable or generate that bounds in the function return type.
      case FunctionCallNode(func, args, _) => {
        // The callee comes in unlabeled and each argument under PARAMETER, in call order.
        Edge(traverse(func), result)
        args.children.foreach(child => {
          Edge(traverse(child), result, EdgeLabels.PARAMETER)
        })
      }

      // Key-value pairs feed the object directly, and any other child is expected to be an array
      // of objects.
      case ObjectNode(_, _) => {
        node.children.foreach {
          case n@KeyValuePairNode(_, _, _) => Edge(traverse(n), result)
          case n => Edge(traverse(n), result, wtype = Some(ArrayType(ObjectType())))
        }
      }

      case AttributesNode(_, _) => {
        // Name-value pairs feed the attributes directly, and any other child is expected to be an
        // object.
        node.children.foreach {
          case n@NameValuePairNode(_, _, _) => Edge(traverse(n), result)
          case n => Edge(traverse(n), result, wtype = Some(ObjectType()))
        }
      }

      case KeyValuePairNode(key, value, cond) => {
        Edge(traverse(key), result)
        Edge(traverse(value), result)
        if (cond.isDefined) {
          Edge(traverse(cond.get), result, wtype = Some(BooleanType()))
        }
      }

      case NameValuePairNode(key, value, cond) => {
        Edge(traverse(key), result)
        Edge(traverse(value), result)
        if (cond.isDefined) {
          Edge(traverse(cond.get), result, wtype = Some(BooleanType()))
        }
      }

      //TODO validate the type to check that is a string or number
      //TODO Remove this case once we define dynamic key has a pattern matcher
      case DynamicKeyNode(keyName, attr, _) => {
        Edge(traverse(keyName), result, wtype = Some(UnionType(Seq(KeyType(new AnyType()), StringType(), NameType()))))
        if (attr.isDefined) {
          Edge(traverse(attr.get), result)
        }
      }

      // Type references get a node from traverse but no edges, so that node has no inputs.
      case _: TypeReferenceNode => {
      }

      // Any other construct gets one unlabeled input per child.
      case _ => traverseChildren(node, result)
    }
    result
  }

  def processNamespaceDirective(prefix: PrefixNode, uri: UriNode): Edge = {
    // The URI's node feeds the prefix's node, so references to the prefix find a node typed from
    // its URI.
    Edge(traverse(uri), traverse(prefix))
  }

  def processFunctionDirective(variable: NameIdentifier, literal: FunctionNode): Edge = {
    // The function literal feeds the declared name, so references to the name resolve to a node
    // typed by the literal.
    Edge(traverse(literal), traverse(variable))
  }

  def processVarDirective(variable: NameIdentifier, literal: AstNode, wtype: Option[WeaveTypeNode]): Edge = {
    val requiredType: Option[WeaveType] = wtype.map(WeaveType(_, typeReferenceResolver))
    // With a declared type, the variable node is created with that fixed type, and traverseNode
    // wires its children. Calling traverse instead would find the new node and return without
    // visiting them.
    val variableNode: Node = if (requiredType.isDefined) {
      traverseNode(variable, createNode(variable, LiteralTypeResolver(requiredType.get)))
    } else {
      traverse(variable)
    }
    // The value edge carries the declared type, if any, as its expected type.
    Edge(traverse(literal), variableNode, wtype = requiredType, crossGraphEdge = false)
  }

  def processTypeNodeDirective(variable: NameIdentifier, literal: AstNode): Edge = {
    // Only the type's own node is created, without visiting its children, and it feeds the
    // declared name.
    Edge(createNode(literal), traverse(variable))
  }

  /**
   * Picks the resolver for this kind of AST node before registering the node.
   */
  def createNode(node: AstNode): Node = {
    val resolver = WeaveTypeResolver(node, typeReferenceResolver)
    createNode(node, resolver)
  }

  /**
   * Appends without checking for an existing node of the same AST node. traverse is what keeps
   * nodes unique, and findLocalNode returns the first match.
   */
  def createNode(node: AstNode, resolver: WeaveTypeResolver): Node = {
    val result: Node = Node(node, resolver)
    _nodes += result
    result
  }

  /**
   * Registers the pattern node before traversing its expressions, as traverse does, then links
   * input, match and case expressions under their labels.
   */
  def buildPattern(patternExpressionNode: PatternExpressionNode, matchNode: Node, caseNode: AstNode, onMatch: FunctionNode): Node = {
    val patternExpression: Node = Node(patternExpressionNode, WeaveTypeResolver(patternExpressionNode, typeReferenceResolver))
    _nodes += patternExpression
    val matchExpression: Node = traverse(onMatch)
    val caseExpression: Node = traverse(caseNode)
    Edge(matchNode, patternExpression, label = EdgeLabels.PATTERN_EXPRESSION)
    Edge(matchExpression, patternExpression, label = EdgeLabels.MATCH_EXPRESSION)
    Edge(caseExpression, patternExpression, label = EdgeLabels.CASE_EXPRESSION)
    patternExpression
  }

  /**
   * Local nodes shadow those of parent graphs.
   */
  def findNode(referenceNode: AstNode): Option[Node] = {
    findLocalNode(referenceNode) orElse parentGraph.flatMap(_.findNode(referenceNode))
  }

  def findLocalNode(referenceNode: AstNode): Option[Node] = {
    // Matches by AST equality and returns the first node created for it.
    _nodes.find(p => p.astNode == referenceNode)
  }

  /**
   * One unlabeled input edge per child, in child order.
   */
  def traverseChildren(node: AstNode, result: Node): Unit = {
    node.children.foreach {
      case child => Edge(traverse(child), result)
    }
  }
}
