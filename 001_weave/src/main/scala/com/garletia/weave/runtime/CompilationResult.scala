/*
 * Pairs a parsed document with the executable built from it, so one result carries both; a
 * module's parse tree and its interpreter node are paired the same way.
 */
package com.garletia.weave.runtime

import com.garletia.weave.interpreted.node.structure.{ModuleNode => EngineModuleNode}
import com.garletia.weave.parser.ast.module.ModuleNode
import com.garletia.weave.parser.ast.structure.DocumentNode
import com.garletia.weave.parser.phase.AstNodeResultAware

class CompilationResult(document: DocumentNode, executableWeave: ExecutableWeave) extends AstNodeResultAware[DocumentNode] {
  def astNode(): DocumentNode = document

  def executable(): ExecutableWeave = executableWeave
}

object CompilationResult {
  /**
   * Forwards to the constructor unchanged, document first, executable second.
   */
  def apply(astNode: DocumentNode, executable: ExecutableWeave): CompilationResult = new CompilationResult(astNode, executable)
}

/**
 * A module's parse tree and its interpreter form.
 */
case class ModuleCompilationResult(astNode: ModuleNode, module: EngineModuleNode) extends AstNodeResultAware[ModuleNode]
