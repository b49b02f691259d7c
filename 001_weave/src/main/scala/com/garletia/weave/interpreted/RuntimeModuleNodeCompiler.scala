package com.garletia.weave.interpreted

import com.garletia.weave.compiler.WeaveBinaryCompiler
import com.garletia.weave.interpreted.node.structure.ModuleNode
import com.garletia.weave.interpreted.node.structure.header.VariableTable
import com.garletia.weave.interpreted.transform.EngineGrammarTransformation
import com.garletia.weave.parser.UnableToResolveModule
import com.garletia.weave.parser.ast.module.{ModuleNode => AstModuleNode}
import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.parser.phase.{CompilationException, DependencyParser, ParsingContext}
import com.garletia.weave.sdk.{BinaryWeaveResource, NameIdentifierHelper, WeaveResourceResolver}
import com.garletia.weave.utils.WeaveFile

/**
 * Compiles the modules a script imports for the interpreter: from the binary the resolver gives
 * for the module's path (a/b/c.wevb), else from source with the module parser. Only a script read
 * from a binary may import a binary module; from a source script such a module is unresolved.
 */
class RuntimeModuleNodeCompiler(moduleParserManager: DependencyParser, resourceResolver: WeaveResourceResolver) {

  def compile(module: AstModuleNode, context: ParsingContext, fromBinary: Boolean = false, modulesTable: VariableTable = new VariableTable): ModuleNode =
    new EngineGrammarTransformation(context, this, fromBinary, modulesTable).transformModule(module)

  /**
   * The module imported by the script the transformation compiles; an unresolved module is an
   * error of the context, thrown as a CompilationException.
   */
  def load(name: NameIdentifier, importer: EngineGrammarTransformation): ModuleNode = {
    val context = importer.context
    val binaryPath = NameIdentifierHelper.toWeaveFilePath(name).stripSuffix(WeaveFile.fileExtension) + WeaveFile.binaryFileExtension
    resourceResolver.resolvePath(binaryPath) match {
      case Some(binary: BinaryWeaveResource) if importer.fromBinary =>
        val module = WeaveBinaryCompiler.toAstNode(binary.binaryFile, binary.sourceResource, name).asInstanceOf[AstModuleNode]
        compile(module, context, fromBinary = true, importer.modulesTable)
      case Some(_: BinaryWeaveResource) => unresolved(name, context)
      case _ => moduleParserManager.parseModule(name, context.copy(dependencyParser = moduleParserManager)) match {
        case Some(result) => compile(result.getResult().astNode, context, fromBinary = false, importer.modulesTable)
        case None => unresolved(name, context)
      }
    }
  }

  private def unresolved(name: NameIdentifier, context: ParsingContext): Nothing = {
    context.messageCollector.addErrorMessage(UnableToResolveModule(name), name.location())
    throw new CompilationException(context.messageCollector)
  }
}

object RuntimeModuleNodeCompiler {

  def apply(moduleParserManager: DependencyParser, resourceResolver: WeaveResourceResolver): RuntimeModuleNodeCompiler = new RuntimeModuleNodeCompiler(moduleParserManager, resourceResolver)
}
