/*
 * Turns weave resources into compiled mappings and modules for the interpreter. It chains a parser
 * phase with an interpreter compiler phase and runs the chain through MappingParser or
 * ModuleParser. Source mappings use either a full chain that includes type checking or a lighter
 * chain that stops at scope analysis. Binary mappings skip parsing and feed a decoded document
 * straight into the interpreter phase. Each result comes back as a PhaseResult.
 */
package com.garletia.weave.runtime

import com.garletia.weave.compiler.WeaveBinaryCompiler
import com.garletia.weave.interpreted.{InterpreterCompilerPhase, InterpreterModuleCompilerPhase, RuntimeModuleNodeCompiler}
import com.garletia.weave.parser.{MappingParser, ModuleParser, SafeStringBasedParserInput}
import com.garletia.weave.parser.ast.structure.DocumentNode
import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.parser.phase.{CompilationPhase, ParsingContentInput, ParsingContext, ParsingResult, PhaseResult}
import com.garletia.weave.sdk.{BinaryWeaveResource, ParsingContextFactory, WeaveResource, WeaveResourceFactory}

object WeaveCompiler {

  /**
   * Runs the type-check phase, then interpreter compilation; a new InterpreterCompilerPhase is
   * built on every call.
   */
  private def fullCompilerPhase(): CompilationPhase[ParsingContentInput, CompilationResult] = {
    MappingParser.typeCheckPhase.chainWith(new InterpreterCompilerPhase())
  }

  /**
   * Same chain, with the scope phase in place of type checking.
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
   * A mapping read from its binary, not parsed nor checked again; the modules it imports are
   * compiled with the module loader, from their binaries where it finds them.
   */
  def compileBinary(input: BinaryWeaveResource, parsingContext: ParsingContext, moduleLoader: RuntimeModuleNodeCompiler): PhaseResult[CompilationResult] = {
    // Each binary mapping gets a distinct anonymous name from the mapping parser's counter.
    val nameIdentifier = NameIdentifier(s"AnonymousMapping_${MappingParser.counter.next()}")
    // Decodes the stored binary into an AST whose root is cast to DocumentNode.
    val document = WeaveBinaryCompiler.toAstNode(input.binaryFile, input.sourceResource, nameIdentifier).asInstanceOf[DocumentNode]
    // Wraps the decoded document in a ParsingResult together with the resource's text, so the
    // interpreter phase receives the same shape of input it gets after parsing.
    val parsed = ParsingResult(new ParsingContentInput(input, nameIdentifier, SafeStringBasedParserInput(input.content())), document)
    // The interpreter phase runs with the caller's parsing context, and no type-check phase
    // precedes it.
    new InterpreterCompilerPhase(Some(moduleLoader), fromBinary = true).call(parsed, parsingContext)
  }

  /**
   * A module, parsed and type checked, then compiled for the interpreter with the modules it
   * imports.
   */
  def compileModule(input: WeaveResource, parsingContext: ParsingContext, moduleLoader: RuntimeModuleNodeCompiler): PhaseResult[ModuleCompilationResult] = {
    // Module type checking is followed by module compilation, which resolves imports through
    // moduleLoader.
    val phase = ModuleParser.typeCheckPhase().chainWith(new InterpreterModuleCompilerPhase(moduleLoader))
    // Anonymous module names come from ModuleParser's own counter, separate from the mapping
    // counter.
    ModuleParser.parse(phase, input, NameIdentifier(s"AnonymousModule_${ModuleParser.counter.next()}"))(parsingContext)
  }

  /**
   * A script given as text, compiled in a new mapping parsing context.
   */
  def compile(script: String): PhaseResult[CompilationResult] = {
    // Goes through the full, type-checking chain.
    compile(WeaveResourceFactory.fromContent(script), ParsingContextFactory.createMappingParsingContext())
  }
}
