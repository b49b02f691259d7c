/*
 * Compiles a weave script file by running the MappingParser type-check phase chained with
 * WeaveCompilerPhase, feeding it the file's contents as parser input named by the file's base
 * name.
 */
package com.garletia.weave

import java.io.File

import com.garletia.weave
import com.garletia.weave.compiler.{CompilationResult, WeaveCompilerPhase}
import com.garletia.weave.parser.SafeStringBasedParserInput
import com.garletia.weave.parser.phase.{ParsingContentInput, _}
import com.garletia.weave.reader.FileHelper

object WeaveCompiler {

  def compileMapping(weaveScript:File, context:ParsingContext):PhaseResult[_<:CompilationResult] = {
    val compilationPhase = weave.parser.MappingParser.typeCheckPhase().chainWith(WeaveCompilerPhase)
    compilationPhase.call(new ParsingContentInput(FileHelper.baseName(weaveScript),SafeStringBasedParserInput(weaveScript)), context)
  }

}
