/*
 * Builds compilation pipelines for module source text. Parsing runs the Grammar's module rule and
 * then a fixed list of AST transformers, and the scope-graph and type-checking phases are chained
 * after it. The stream, string and file overloads of parse wrap their input in a
 * ParsingContentInput, build a fresh context, and call the given phase. The resource overload uses
 * the caller's context instead.
 */
package com.garletia.weave.parser

import java.io.{File, InputStream}

import com.garletia.weave.grammar.Grammar
import com.garletia.weave.parser.ast.module.ModuleNode
import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.parser.phase._
import com.garletia.weave.sdk.{ResourceProvider, SdkManager, WeaveResource}
import org.parboiled2.{ParseError, Parser, ParserInput}

object ModuleParser {
  /**
   * Gives anonymous modules their numeric suffix, one step per stream or string parse: the first
   * is AnonymousModule_0, the next AnonymousModule_1.
   */
  var counter = Stream.from(0).iterator
  private val defaultVersion = "1.0"

  /**
   * Passed, in this order, to every parsing phase built by parsingPhase.
   */
  private val transformers: Seq[AstNodeTransformer] = Seq(
    new NameSpaceValidator(),
    new OpDefinitionTransformer(),
    new ImplicitFunctionTransformer(),
    new ImplicitInputsTransformer(),
    new ImplicitImportsTransformer(),
    new ImportsValidation()
  )

  def parsingPhase(): ParsingPhase[ModuleNode] = ParsingPhase[ModuleNode](parse, transformers)

  /**
   * Gives the same pipeline as parsingPhase, built anew on each call.
   */
  def canonicalAstPhase(): ParsingPhase[ModuleNode] = parsingPhase()

  def scopePhase(): CompilationPhase[ParsingContentInput, ScopedGraphResult[ModuleNode]] = parsingPhase() chainWith (new ScopeGraphPhase[ModuleNode])

  def typeCheckPhase(): CompilationPhase[ParsingContentInput, TypeCheckingResult[ModuleNode]] = scopePhase() chainWith new TypeCheckingPhase[ModuleNode]

  /**
   * Runs scope analysis on a result that was already parsed, so the source is not parsed again. It
   * uses a fresh context from the provider.
   */
  def runScopePhase(input: ParsingResult[ModuleNode], resourceProvider: ResourceProvider): PhaseResult[ScopedGraphResult[ModuleNode]] = new ScopeGraphPhase[ModuleNode]().call(input, createContext(resourceProvider))

  def runTypeCheckPhase(input: ScopedGraphResult[ModuleNode], resourceProvider: ResourceProvider): PhaseResult[TypeCheckingResult[ModuleNode]] = new TypeCheckingPhase[ModuleNode]().call(input, createContext(resourceProvider))

  def parse[T](phase: CompilationPhase[ParsingContentInput, T], input: InputStream, resourceProvider: ResourceProvider): PhaseResult[T] = {
    val parserInput = new ParsingContentInput(s"AnonymousModule_${counter.next()}", SafeStringBasedParserInput(input))
    phase.call(parserInput, createContext(resourceProvider))
  }

  def parse[T](phase: CompilationPhase[ParsingContentInput, T], input: String, resourceProvider: ResourceProvider): PhaseResult[T] = {
    val parserInput = new ParsingContentInput(s"AnonymousModule_${counter.next()}", SafeStringBasedParserInput(input))
    phase.call(parserInput, createContext(resourceProvider))
  }

  def parse[T](phase: CompilationPhase[ParsingContentInput, T], input: File, resourceProvider: ResourceProvider): PhaseResult[T] = {
    val parserInput = new ParsingContentInput(input.getName, SafeStringBasedParserInput(input))
    phase.call(parserInput, createContext(resourceProvider))
  }

  def parse[T](phase: CompilationPhase[ParsingContentInput, T], input: WeaveResource, nameIdentifier: NameIdentifier)(implicit parsingContext: ParsingContext): PhaseResult[T] = {
    phase.call(new ParsingContentInput(input, nameIdentifier, SafeStringBasedParserInput(input.content())), parsingContext)
  }

  /**
   * With the Either delivery scheme, __run returns Left(ParseError) on a syntax failure instead of
   * throwing. The grammar reads context.weaveSdk, so the context must already hold its SDK.
   */
  private def parse(parserInput: ParserInput, context: ParsingContext): Either[ParseError, ModuleNode] = {
    import Parser.DeliveryScheme.Either
    val p = new Grammar(parserInput, context.weaveSdk)
    p.__run(p.module)
  }

  /**
   * The context is built first because SdkManager.getSdk takes it as an argument. The SDK is then
   * stored back into the context, using version "1.0" rather than ParsingContext.defaultVersion.
   */
  private def createContext(resourceProvider: ResourceProvider): ParsingContext = {
    val context = ParsingContext(resourceProvider, ParsingContext.defaultVersion)
    context.weaveSdk = SdkManager.getSdk(defaultVersion, context)
    context
  }
}
