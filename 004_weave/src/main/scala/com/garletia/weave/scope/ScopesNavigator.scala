/*
 * Builds a tree of variable scopes from a parsed AST and answers questions against it: which
 * references fail to resolve, which declarations go unused, what a reference or name points to,
 * and which scope encloses a node. ScopeFactory walks the AST once. It records declarations and
 * references in each VariableScope and opens child scopes for functions, patterns, using blocks,
 * operator definitions and nested modules. ScopesNavigator.apply runs that factory, sets the
 * root's parent scope and wraps the result. Every lookup first finds the innermost scope that
 * contains the node by descending the child scopes, then hands name resolution to that scope.
 */
package com.garletia.weave.scope

import com.garletia.weave.parser.annotation.InjectedNodeAnnotation
import com.garletia.weave.parser.ast.functions._
import com.garletia.weave.parser.ast.header.HeaderNode
import com.garletia.weave.parser.ast.header.directives._
import com.garletia.weave.parser.ast.module.ModuleNode
import com.garletia.weave.parser.ast.operators.{OpDefinitionNode, OpNode}
import com.garletia.weave.parser.ast.patterns._
import com.garletia.weave.parser.ast.selectors.NullSafeNode
import com.garletia.weave.parser.ast.structure.{DocumentNode, NamespaceNode}
import com.garletia.weave.parser.ast.types.TypeReferenceNode
import com.garletia.weave.parser.ast.variables._
import com.garletia.weave.parser.ast.{AstNode, AstNodeHelper}
import com.garletia.weave.parser.phase.ParsingContext

import scala.annotation.tailrec
import scala.collection.mutable

class ScopesNavigator(val rootScope: VariableScope) {

  /**
   * Both results are computed on the first call of invalidReferences or unusedDeclarations and
   * reused by every later call.
   */
  lazy private val invalidRefs: Seq[AstNode] = resolveInvalidReference(rootScope)
  lazy private val resolveUnusedRefs: Seq[NameIdentifier] = resolveUnused(rootScope)

  /**
   * Walks the tree depth-first and collects each variable, namespace-prefix and type reference
   * that its own scope cannot resolve. A scope's own failures are listed before those of its
   * children, in child order.
   */
  def resolveInvalidReference(scope: VariableScope): Seq[AstNode] = {
    val invalidReferences = mutable.ListBuffer[AstNode]()
    scope.variableReferences.foreach(ref => {
      if (scope.resolveVariable(ref.variable).isEmpty) {
        invalidReferences += ref
      }
    })
    scope.prefixReferences.foreach(ref => {
      if (scope.resolveVariable(ref.prefix).isEmpty) {
        invalidReferences += ref
      }
    })
    scope.typeReferences.foreach(ref => {
      if (scope.resolveVariable(ref.variable).isEmpty) {
        invalidReferences += ref
      }
    })
    invalidReferences ++= scope.children.flatMap(resolveInvalidReference)
    invalidReferences
  }

  /**
   * Scans every NameIdentifier under the root AST, skipping this exact instance and any with a
   * different name. It resolves each through its innermost scope and keeps those that land on this
   * node, so the cost grows with the size of the whole tree.
   */
  def resolveReferencedBy(nameIdentifier: NameIdentifier): Seq[Reference] = {
    val nameIdentifiers: Seq[NameIdentifier] = AstNodeHelper.collectChildrenWith(rootScope.astNode, classOf[NameIdentifier])
    nameIdentifiers.filter(localName => (localName ne nameIdentifier) && localName.name.equals(nameIdentifier.name)).flatMap(name => {
      val reference: Option[Reference] = resolveVariable(name)
      reference match {
        case Some(reference) => {
          // Identity comparison means a same-named declaration that shadows this one is not
          // counted. For example, if x is declared at the top and redeclared as a function
          // parameter, uses of x inside that function resolve to the parameter and are left out
          // when asking about the outer x.
          if (reference.referencedNode eq nameIdentifier) {
            Some(Reference(name, scopeOf(name)))
          }
          else {
            None
          }
        }
        case None => None
      }
    })
  }

  /**
   * The result comes from a HashSet, so its order is not declaration order.
   */
  def resolveUnused(scope: VariableScope): Seq[NameIdentifier] = {
    val unusedReferences = mutable.HashSet[NameIdentifier]()

    // One set is shared across the whole tree: a declaration enters when its scope is visited and
    // leaves once any reference in that scope or below resolves to it. Variable, type and prefix
    // references all clear entries.
    def doResolveUnused(scope: VariableScope, unusedReferences: mutable.HashSet[NameIdentifier]): Unit = {
      // the implicit "$" and "$$" names and injected nodes are never reported
      unusedReferences ++= scope.variableDeclarations.filter(x => x.name != "$$" && x.name != "$" && x.annotation(classOf[InjectedNodeAnnotation]).isEmpty)
      scope.variableReferences.foreach(ref => {
        scope.resolveVariable(ref.variable) match {
          case Some(reference) => unusedReferences -= reference.referencedNode
          case None => //Nothing to do
        }
      })
      scope.prefixReferences.foreach(ref => {
        scope.resolveVariable(ref.prefix) match {
          case Some(reference) => unusedReferences -= reference.referencedNode
          case None => //Nothing to do
        }
      })
      scope.typeReferences.foreach(ref => {
        scope.resolveVariable(ref.variable) match {
          case Some(reference) => unusedReferences -= reference.referencedNode
          case None => //Nothing to do
        }
      })
      // Children are visited after this scope's own references. Because the set is shared, a
      // reference in a child clears a matching declaration held for any enclosing scope.
      scope.children.foreach(child => doResolveUnused(child, unusedReferences))
    }

    doResolveUnused(scope, unusedReferences)
    unusedReferences.toSeq
  }

  /**
   * Maps a reference node to the declaration node it names, resolving from the node's innermost
   * scope. Only variable references, namespace nodes (by prefix) and type references are handled;
   * any other node gives None.
   */
  def resolveReference(ref: AstNode): Option[AstNode] = {
    val scope = scopeOf(ref)
    val referencedNode: Option[AstNode] = ref match {
      case ref: VariableReferenceNode => {
        scope.resolveVariable(ref.variable) match {
          case Some(reference) => Some(reference.referencedNode)
          case None => None
        }
      }
      case ref: NamespaceNode =>
        scope.resolveVariable(ref.prefix) match {
          case Some(reference) => Some(reference.referencedNode)
          case None => None
        }
      case ref: TypeReferenceNode =>
        scope.resolveVariable(ref.variable) match {
          case Some(reference) => Some(reference.referencedNode)
          case None => None
        }
      case _ => None
    }
    referencedNode
  }

  /**
   * Unlike resolveReference, this takes a NameIdentifier directly and returns the whole Reference
   * rather than only the declaration node.
   */
  def resolveVariable(ref: NameIdentifier): Option[Reference] = {
    val scope = scopeOf(ref)
    scope.resolveVariable(ref)
  }

  def invalidReferences(): Seq[AstNode] = {
    invalidRefs
  }

  def unusedDeclarations(): Seq[NameIdentifier] = {
    resolveUnusedRefs
  }

  /**
   * Starts at the root and repeatedly steps into the first child scope whose AST node is the node
   * or contains it, stopping when no child matches. For a variable inside a function body inside a
   * using block, the walk goes root, then the using scope, then the function scope. If no child
   * contains the node, the root is returned.
   */
  def scopeOf(node: AstNode): VariableScope = {
    @tailrec
    def refineScope(parentScope: VariableScope): VariableScope = {
      val maybeScope: Option[VariableScope] = parentScope.children.find(child => (child.astNode eq node) || AstNodeHelper.containsChild(child.astNode, node))
      maybeScope match {
        case Some(maybeScope) => refineScope(maybeScope)
        case None => parentScope
      }
    }

    refineScope(rootScope)
  }
}

object ScopesNavigator {

  /**
   * Builds a fresh scope tree for astNode and stores the given scope (None by default) as the
   * root's parent.
   */
  def apply(astNode: AstNode, parsingContext: ParsingContext, parentScope: Option[Scope] = None): ScopesNavigator = {
    val rootScope = new ScopeFactory(parsingContext).create(astNode)
    rootScope.parentScope = parentScope
    new ScopesNavigator(rootScope)
  }

}

class ScopeFactory(context: ParsingContext) {

  /**
   * A ModuleNode becomes a root scope carrying the module's name, and its elements are visited
   * straight into it, so the module itself does not get a nested child scope. Any other node gets
   * an unnamed root and is visited as a whole.
   */
  def create(astNode: AstNode): VariableScope = {
    astNode match {
      case moduleNode: ModuleNode => {
        val scope: VariableScope = VariableScope(context, moduleNode.name.name, astNode)
        moduleNode.elements.foreach(e => visitNode(e, scope))
        scope
      }
      case _ => {
        val scope: VariableScope = VariableScope(context, astNode)
        visitNode(astNode, scope)
        scope
      }
    }
  }

  /**
   * Declarations go into the current scope. A construct that binds names opens a child scope keyed
   * by the AST node that bounds it, which is what lets scopeOf find that scope later by
   * containment.
   */
  private def visitNode(astNode: AstNode, scope: VariableScope): Unit = {
    astNode match {
      case doc: DocumentNode => {
        visitNode(doc.header, scope)
        visitNode(doc.root, scope)
      }
      case header: HeaderNode => {
        header.directives.foreach(d => visitNode(d, scope))
      }
      // The name is declared before its value is visited, in the same scope.
      case directive: VarDirective => {
        scope.variableDeclarations += directive.variable
        visitNode(directive.value, scope)
      }
      // An import declares nothing here. The imported module's root scope is recorded only when
      // the context already has a result for that module; otherwise the import is skipped.
      case directive: ImportDirective => {
        val module = context.getScopeGraphForModule(directive.importedModule.elementName)
        if (module.hasResult) {
          scope.importedModules += ((directive, module.getResult.scope.rootScope))
        }
      }
      case directive: TypeDirective => {
        scope.variableDeclarations += directive.variable
        visitNode(directive.typeExpression, scope)
      }
      // Type references are recorded, but their children are not visited.
      case typeRef: TypeReferenceNode => {
        scope.typeReferences += typeRef
      }
      case directive: InputDirective => {
        scope.variableDeclarations += directive.variable
      }
      case directive: NamespaceDirective => scope.variableDeclarations += directive.prefix
      case namespaceNode: NamespaceNode => scope.prefixReferences += namespaceNode
      // Regex, type, trait and literal patterns visit the pattern in the outer scope, so only the
      // match body sees the bound name. Any other pattern kind is skipped together with its
      // children.
      case patternExpressionNode: PatternExpressionNode => {
        patternExpressionNode match {
          case node: RegexPatternNode => {
            visitNode(node.pattern, scope)
            val child: VariableScope = scope.createChild(node.onMatch)
            child.variableDeclarations += node.name
            visitNode(node.onMatch, child)
          }
          case node: TypePatternNode => {
            visitNode(node.pattern, scope)
            val child: VariableScope = scope.createChild(node.onMatch)
            child.variableDeclarations += node.name
            visitNode(node.onMatch, child)
          }
          case node: TraitPatternNode => {
            visitNode(node.pattern, scope)
            val child: VariableScope = scope.createChild(node.onMatch)
            child.variableDeclarations += node.name
            visitNode(node.onMatch, child)
          }
          case node: LiteralPatternNode => {
            visitNode(node.pattern, scope)
            val child: VariableScope = scope.createChild(node.onMatch)
            child.variableDeclarations += node.name
            visitNode(node.onMatch, child)
          }
          case node: ExpressionPatternNode => {
            // An expression pattern binds its name in both the pattern and the body, each in a
            // separate child scope.
            val patternScope: VariableScope = scope.createChild(node.pattern)
            patternScope.variableDeclarations += node.name
            visitNode(node.pattern, patternScope)
            val matchScope: VariableScope = scope.createChild(node.onMatch)
            matchScope.variableDeclarations += node.name
            visitNode(node.onMatch, matchScope)
          }
          case node: DefaultPatternNode => {
            val child = scope.createChild(node.value)
            child.variableDeclarations += node.name
            visitNode(node.value, child)
          }
          case _ =>
        }
      }
      // For a single function, the name goes in the current scope. Parameters go in a child scope
      // keyed by the FunctionNode, where default values and the body are also visited, so a
      // default can refer to any parameter of the same function.
      case funDirective: FunctionDirectiveNode => {
        funDirective.literal match {
          case f: FunctionNode => {
            val args = f.params.paramList
            scope.variableDeclarations += funDirective.variable
            val funDirectiveScope: VariableScope = scope.createChild(f)
            funDirectiveScope.variableDeclarations ++= args.map(a => a.variable)
            args.foreach(p => p.defaultValue.foreach(astNode => visitNode(astNode, funDirectiveScope)))
            visitNode(f.body, funDirectiveScope)
          }
          // The name is declared once. Each alternative then gets its own parameter scope through
          // the FunctionNode case below.
          case f: OverloadedFunctionNode => {
            scope.variableDeclarations += funDirective.variable
            f.functions.foreach(f => visitNode(f, scope))
          }
          // Here the directive's name is not added as a declaration; its children are visited in
          // the current scope.
          case _ => funDirective.children.foreach(c => visitNode(c, scope))
        }
      }
      // A nested module opens a named child scope and visits its elements into it.
      case moduleNode: ModuleNode => {
        val child: VariableScope = scope.createChild(moduleNode.name.name, astNode)
        moduleNode.elements.foreach(e => visitNode(e, child))
      }
      // Operator parameters are visible only inside the operator's expression.
      case opDefinition: OpDefinitionNode => {
        val operationScope: VariableScope = scope.createChild(astNode)
        operationScope.variableDeclarations ++= opDefinition.parameters.params.map(p => p.name)
        visitNode(opDefinition.expr, operationScope)
      }
      case functionNode: FunctionNode => {
        visitParameters(functionNode, functionNode.params.paramList, functionNode.body, scope)
      }
      // All assignment names are declared before any value is visited, so an assignment's value
      // resolves against every name in the same using block, including its own.
      case usingNode: UsingNode => {
        val assignments = usingNode.assignments
        val usingScopeNode: VariableScope = scope.createChild(usingNode)
        usingScopeNode.variableDeclarations ++= assignments.assignmentSeq.map(assignment => assignment.name)
        assignments.assignmentSeq.foreach(assignment => visitNode(assignment.value, usingScopeNode))
        visitNode(usingNode.expr, usingScopeNode)
      }
      // Both the callee expression and the arguments stay in the current scope.
      case functionCall: FunctionCallNode => {
        visitNode(functionCall.function, scope)
        functionCall.args.args.foreach(a => visitNode(a, scope))
      }
      case varRef: VariableReferenceNode => scope.variableReferences += varRef
      // Only the selector is visited.
      case nullSafe: NullSafeNode => visitNode(nullSafe.selector, scope)
      case o: OpNode => o.children.foreach(c => visitNode(c, scope))
      // Any other node visits all of its children in the same scope.
      case a => a.children.foreach(c => visitNode(c, scope))
    }
  }

  /**
   * Opens a child scope keyed by scopeNode, declares every parameter in it, then visits the
   * default values and the body there. It follows the same rules as the single-function directive
   * case.
   */
  def visitParameters(scopeNode: AstNode, args: Seq[FunctionParameter], body: AstNode, scope: VariableScope): Unit = {
    val functionScope: VariableScope = scope.createChild(scopeNode)
    functionScope.variableDeclarations ++= args.map(a => a.variable)
    args.foreach(p => p.defaultValue.foreach(astNode => visitNode(astNode, functionScope)))
    visitNode(body, functionScope)
  }
}
