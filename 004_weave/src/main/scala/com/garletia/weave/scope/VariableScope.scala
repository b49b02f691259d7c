package com.garletia.weave.scope

import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.header.directives.ImportDirective
import com.garletia.weave.parser.ast.structure.NamespaceNode
import com.garletia.weave.parser.ast.types.TypeReferenceNode
import com.garletia.weave.parser.ast.variables.{NameIdentifier, VariableReferenceNode}
import com.garletia.weave.parser.phase.ParsingContext

import scala.collection.mutable

/**
  * The scope of a node of the tree: the names it declares, the references made in it and the
  * modules it imports. A name resolves to a declaration of this scope, then to an element of an
  * imported module, then through the parent scope.
  */
class VariableScope(val context: ParsingContext, val name: Option[String], val astNode: AstNode, var parentScope: Option[Scope] = None) extends Scope {

  val index: Int = astNode.location().startPosition.index

  val variableDeclarations: mutable.ListBuffer[NameIdentifier] = mutable.ListBuffer()

  val variableReferences: mutable.ListBuffer[VariableReferenceNode] = mutable.ListBuffer()

  val prefixReferences: mutable.ListBuffer[NamespaceNode] = mutable.ListBuffer()

  val typeReferences: mutable.ListBuffer[TypeReferenceNode] = mutable.ListBuffer()

  /**
    * Each import with the root scope of the imported module.
    */
  val importedModules: mutable.ListBuffer[(ImportDirective, Scope)] = mutable.ListBuffer()

  private val _children: mutable.ListBuffer[VariableScope] = mutable.ListBuffer()

  def children: Seq[VariableScope] = _children

  def createChild(astNode: AstNode): VariableScope = addChild(new VariableScope(context, None, astNode, Some(this)))

  def createChild(name: String, astNode: AstNode): VariableScope = addChild(new VariableScope(context, Some(name), astNode, Some(this)))

  private def addChild(child: VariableScope): VariableScope = {
    _children += child
    child
  }

  override def rootScope(): Scope = parentScope.map(_.rootScope()).getOrElse(this)

  override def resolveVariable(name: NameIdentifier): Option[Reference] = {
    localVariables.find(_.referencedNode.name == name.name)
      .orElse(resolveImportedVariable(name))
      .orElse(parentScope.flatMap(_.resolveVariable(name)))
  }

  /**
    * A name qualified with the module's name (module::name) resolves in that module; an unqualified
    * one in the modules whose import selects it (by its name or alias) or selects all.
    */
  private def resolveImportedVariable(name: NameIdentifier): Option[Reference] = {
    val elements = name.nameElements
    importedModules.toStream.flatMap({
      case (directive, moduleScope) =>
        val moduleName = directive.importedModule.elementName
        val localName = if (elements.size > 1) {
          if (elements.init.mkString(NameIdentifier.SEPARATOR) == moduleName.name) Some(elements.last) else None
        } else {
          selectedName(directive, name.name)
        }
        localName.flatMap(local => moduleScope.localVariables.find(_.referencedNode.name == local)).map(_.copy(moduleSource = Some(moduleName)))
    }).headOption
  }

  /**
    * The module's name for the element the import makes visible as name, if it does.
    */
  private def selectedName(directive: ImportDirective, name: String): Option[String] = {
    directive.subElements.elements.find(element => element.alias.getOrElse(element.elementName).name == name)
      .map(_.elementName.name)
      .orElse(if (directive.selectedAll || directive.subElements.elements.exists(_.elementName.name == "*")) Some(name) else None)
  }

  override def visibleVariables: Seq[Reference] = localVariables ++ importedVariables ++ parentScope.map(_.visibleVariables).getOrElse(Seq())

  override def importedVariables: Seq[Reference] = {
    importedModules.flatMap({
      case (directive, moduleScope) =>
        moduleScope.localVariables.filter(ref => directive.selectedAll || directive.subElements.elements.exists(element => element.elementName.name == ref.referencedNode.name || element.elementName.name == "*"))
          .map(_.copy(moduleSource = Some(directive.importedModule.elementName)))
    })
  }

  override def localVariables: Seq[Reference] = variableDeclarations.map(Reference(_, this))
}

object VariableScope {

  def apply(context: ParsingContext, astNode: AstNode): VariableScope = new VariableScope(context, None, astNode)

  def apply(context: ParsingContext, name: String, astNode: AstNode): VariableScope = new VariableScope(context, Some(name), astNode)
}

/**
  * A declaration a name resolves to: the declared name, the scope declaring it and, for an element
  * of an imported module, that module's name.
  */
case class Reference(referencedNode: NameIdentifier, scope: Scope, moduleSource: Option[NameIdentifier] = None)
