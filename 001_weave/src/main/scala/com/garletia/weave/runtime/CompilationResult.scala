package com.garletia.weave.runtime

import com.garletia.weave.parser.ast.structure.DocumentNode

/**
 * Plain pair of parse tree and executable; nothing checks they match.
 */
class CompilationResult(document: DocumentNode, executableWeave: ExecutableWeave) {
  def astNode(): DocumentNode = document

  def executable(): ExecutableWeave = executableWeave
}

object CompilationResult {
  def apply(astNode: DocumentNode, executable: ExecutableWeave): CompilationResult = new CompilationResult(astNode, executable)
}
