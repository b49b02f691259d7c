package com.garletia.weave.parser.phase

import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.header.directives._
import com.garletia.weave.parser.ast.structure.DocumentNode
import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.parser.phase.AstNodeTransformer.{addDirectives, directivesOf, injected}

/**
  * A mapping without %output gets the context's implicit output mime type, if it has one.
  */
class ImplicitOutputTransformer extends AstNodeTransformer {

  override def transform(astNode: AstNode, context: ParsingContext): AstNode = astNode match {
    case document: DocumentNode if !directivesOf(document).exists(_.isInstanceOf[OutputDirective]) =>
      addDirectives(document, context.implicitOutputMimeType.map(mime => injected(OutputDirective(ContentType(mime)))).toSeq)
    case _ => astNode
  }
}

/**
  * Each implicit input of the context the mapping does not declare becomes an injected %input.
  */
class ImplicitInputsTransformer extends AstNodeTransformer {

  override def transform(astNode: AstNode, context: ParsingContext): AstNode = astNode match {
    case document: DocumentNode =>
      val declared = directivesOf(document).collect({ case input: InputDirective => input.variable.name })
      val inputs = context.implicitInputNames.filterNot(declared.contains)
        .map(name => injected(InputDirective(injected(NameIdentifier(name)), ContentType(ImplicitInputsTransformer.defaultMimeType))))
      addDirectives(document, inputs)
    case _ => astNode
  }
}

object ImplicitInputsTransformer {
  val defaultMimeType = "application/java"
}

/**
  * Each implicit import of the context (the core module) not already imported becomes an injected
  * import of all the module's elements.
  */
class ImplicitImportsTransformer extends AstNodeTransformer {

  override def transform(astNode: AstNode, context: ParsingContext): AstNode = {
    val imported = directivesOf(astNode).collect({ case importDirective: ImportDirective => importDirective.importedModule.elementName.name })
    val imports = context.implicitImports.filterNot(imported.contains)
      .map(name => injected(ImportDirective(ImportedElement(NameIdentifier(name)), selectedAll = true)))
    addDirectives(astNode, imports)
  }
}
