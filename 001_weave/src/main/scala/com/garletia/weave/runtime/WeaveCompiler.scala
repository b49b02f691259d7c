package com.garletia.weave.runtime

import com.garletia.weave.interpreted.InterpreterCompilerPhase
import com.garletia.weave.parser.MappingParser
import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.parser.phase.{CompilationPhase, ParsingContentInput, ParsingContext, PhaseResult}
import com.garletia.weave.sdk.{ParsingContextFactory, WeaveResource, WeaveResourceFactory}

object WeaveCompiler {

  /**
   * Runs the type check before interpreter compilation. A new chain is built on every call.
   */
  private def fullCompilerPhase(): CompilationPhase[ParsingContentInput, CompilationResult] = {
    MappingParser.typeCheckPhase.chainWith(new InterpreterCompilerPhase())
  }

  /**
   * Stops at scope analysis, with no type check, before interpreter compilation.
   */
  private def noCheckCompilerPhase(): CompilationPhase[ParsingContentInput, CompilationResult] = {
    MappingParser.scopePhase.chainWith(new InterpreterCompilerPhase())
  }

  def compileWithNoCheck(input: WeaveResource, parsingContext: ParsingContext): PhaseResult[CompilationResult] = {
    MappingParser.parse(noCheckCompilerPhase(), input, parsingContext)
  }

  def compileWithNoCheck(input: WeaveResource, nameIdentifier: NameIdentifier)(implicit parsingContext: ParsingContext): PhaseResult[CompilationResult] = {
    MappingParser.parse(noCheckCompilerPhase(), input, nameIdentifier, parsingContext)
  }

  def compile(input: WeaveResource, parsingContext: ParsingContext): PhaseResult[CompilationResult] = {
    MappingParser.parse(fullCompilerPhase(), input, parsingContext)
  }

  def compile(input: WeaveResource, nameIdentifier: NameIdentifier, parsingContext: ParsingContext): PhaseResult[CompilationResult] = {
    MappingParser.parse(fullCompilerPhase(), input, nameIdentifier, parsingContext)
  }

  /**
   * A script given as text, compiled in a new mapping parsing context.
   */
  def compile(script: String): PhaseResult[CompilationResult] = {
    compile(WeaveResourceFactory.fromContent(script), ParsingContextFactory.createMappingParsingContext())
  }
}
