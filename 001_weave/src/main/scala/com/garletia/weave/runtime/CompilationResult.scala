package com.garletia.weave.runtime

import com.garletia.weave.parser.ast.structure.DocumentNode

/**
 * Plain pair of parse tree and executable; nothing checks they match.
 */
case class CompilationResult(astNode: DocumentNode, executable: ExecutableWeave)
