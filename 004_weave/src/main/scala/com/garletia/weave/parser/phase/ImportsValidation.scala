/*
 * Checks that every import directive listing elements names only elements the imported module
 * declares, adding an error at each element it does not declare. The imported module is parsed
 * through the context's dependency parser, and the names of its function, var and type directives
 * are collected. Each listed element is then checked against those names, and the tree is returned
 * unchanged.
 */
package com.garletia.weave.parser.phase

import com.garletia.weave.parser.Message
import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.header.directives.{DirectiveNode, FunctionDirectiveNode, ImportDirective, TypeDirective, VarDirective}

/**
  * Each element an import names must be declared by the module, when the module can be parsed.
  * (A module that cannot be resolved is reported when the scopes are built.)
  */
class ImportsValidation extends AstNodeTransformer {

  override def transform(astNode: AstNode, context: ParsingContext): AstNode = {
    AstNodeTransformer.directivesOf(astNode).foreach {
      case importDirective: ImportDirective if importDirective.subElements.elements.nonEmpty =>
        val moduleName = importDirective.importedModule.elementName
        // A module whose parse gives no result is skipped, so no element of it is reported here.
        context.dependencyParser.parseModule(moduleName, context).filter(_.hasResult()).foreach(module => {
          val declared = AstNodeTransformer.directivesOf(module.getResult().astNode).flatMap(declaredName)
          // Elements are matched by their module name, not their alias, and "*" is never reported
          // since it names no single element.
          importDirective.subElements.elements
            .filter(element => element.elementName.name != "*" && !declared.contains(element.elementName.name))
            .foreach(element => context.messageCollector.addErrorMessage(Message(s"Unable to resolve '${element.elementName.name}' in module ${moduleName.name}."), element.location()))
        })
      case _ =>
    }
    astNode
  }

  /**
   * Directives of any other kind declare no importable name and yield None.
   */
  private def declaredName(directive: DirectiveNode): Option[String] = directive match {
    case function: FunctionDirectiveNode => Some(function.variable.name)
    case variable: VarDirective => Some(variable.variable.name)
    case typeDirective: TypeDirective => Some(typeDirective.variable.name)
    case _ => None
  }
}
