/*
 * Compiles one mapping resource by chaining the parser's type-check phase with WeaveCompilerPhase
 * and running that chain on the resource's content. The result is a PhaseResult whose payload is a
 * CompilationResult.
 */
package com.garletia.weave.compiled

import com.garletia.weave.parser.MappingParser
import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.parser.phase.{ParsingContentInput, ParsingContext, PhaseResult}
import com.garletia.weave.parser.SafeStringBasedParserInput
import com.garletia.weave.runtime.CompilationResult
import com.garletia.weave.sdk.WeaveResource

object InternalWeaveCompiler {

  def compileMapping(input: WeaveResource, nameIdentifier: NameIdentifier, parsingContext: ParsingContext): PhaseResult[_ <: CompilationResult] = {
    val compilationPhase = MappingParser.typeCheckPhase.chainWith(WeaveCompilerPhase)
    // The resource and name identifier travel with the string parser input built from the resource
    // content.
    compilationPhase.call(new ParsingContentInput(input, nameIdentifier, SafeStringBasedParserInput(input.content)), parsingContext)
  }

}
