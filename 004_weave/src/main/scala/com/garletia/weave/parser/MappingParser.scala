/*
 * Sets up mapping document processing as composable phases: the private parse runs the document
 * grammar, parsingPhase pairs it with the AST transformers, and scopePhase and typeCheckPhase
 * chain scope-graph and type-checking phases on top. The public parse overloads accept streams,
 * files, Sources, strings or WeaveResources, wrap each in a named ParsingContentInput and call the
 * given phase. Overloads that take a ResourceProvider build a new context through createContext,
 * while those taking a ParsingContext reuse the caller's. The scoped and type-checked phases start
 * from parsingPhase, so both get the same transformer list.
 */
package com.garletia.weave.parser

import java.io.{File, InputStream}

import com.garletia.weave.grammar.Grammar
import com.garletia.weave.parser.ast.structure.DocumentNode
import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.parser.phase._
import com.garletia.weave.sdk.{ResourceProvider, WeaveResource}
import org.parboiled2._

import scala.io.Source

object MappingParser {

  /**
   * Supplies the suffix for generated names, so the first unnamed input is AnonymousMapping_0,
   * then AnonymousMapping_1; the counter is shared by every overload here that generates a name.
   */
  var counter = Stream.from(0).iterator
  private val coreModule = "core"

  /**
   * Handed to ParsingPhase in exactly this order; reordering the list changes the sequence
   * ParsingPhase receives.
   */
  private val transformers: Seq[AstNodeTransformer] = Seq(
    new NameSpaceValidator(),
    new OpDefinitionTransformer(),
    new ImplicitFunctionTransformer(),
    new ImplicitOutputTransformer(),
    new ImplicitInputsTransformer(),
    new ImplicitImportsTransformer(),
    new ImportsValidation())

  def parsingPhase() : ParsingPhase[DocumentNode] = {
    ParsingPhase[DocumentNode](parse, transformers)
  }

  /**
   * Returns the same phase as parsingPhase, including the same transformers.
   */
  def canonicalAstPhase() : ParsingPhase[DocumentNode] = parsingPhase()

  def scopePhase() : CompilationPhase[ParsingContentInput, ScopedGraphResult[DocumentNode]] = {
    parsingPhase() chainWith new ScopeGraphPhase[DocumentNode]()
  }

  def typeCheckPhase() : CompilationPhase[ParsingContentInput, TypeCheckingResult[DocumentNode]] = {
    scopePhase() chainWith new TypeCheckingPhase[DocumentNode]()
  }

  def parse[T](phase: CompilationPhase[ParsingContentInput, T], input: InputStream, resourceProvider: ResourceProvider) : PhaseResult[T] ={
    val parserInput = new ParsingContentInput(s"AnonymousMapping_${counter.next()}", SafeStringBasedParserInput(input))
    phase.call(parserInput, createContext(resourceProvider))
  }

  def parse[T](phase: CompilationPhase[ParsingContentInput, T], input: File, resourceProvider: ResourceProvider) :  PhaseResult[T] ={
    val parserInput = new ParsingContentInput(input.getName, SafeStringBasedParserInput(input))
    phase.call(parserInput, createContext(resourceProvider))
  }

  /**
   * Unlike the ResourceProvider overloads, this uses the caller's context as given, including any
   * implicit imports or version it already carries.
   */
  def parse[T](phase: CompilationPhase[ParsingContentInput, T], input: File, parsingContext : ParsingContext) :  PhaseResult[T] ={
    val parserInput = new ParsingContentInput(input.getName, SafeStringBasedParserInput(input))
    phase.call(parserInput, parsingContext)
  }

  def parse[T](phase: CompilationPhase[ParsingContentInput, T], input: Source, resourceProvider: ResourceProvider) :  PhaseResult[T] = {
    val parserInput = new ParsingContentInput(s"AnonymousMapping_${counter.next()}", SafeStringBasedParserInput(input))
    phase.call(parserInput, createContext(resourceProvider))
  }

  def parse[T](phase: CompilationPhase[ParsingContentInput, T], input: String, resourceProvider: ResourceProvider) :  PhaseResult[T] = {
    val parserInput = new ParsingContentInput(s"AnonymousMapping_${counter.next()}", SafeStringBasedParserInput(input))
    phase.call(parserInput, createContext(resourceProvider))
  }

  def parse[T](phase: CompilationPhase[ParsingContentInput, T], input: String, parsingContext : ParsingContext) :  PhaseResult[T] = {
    val parserInput = new ParsingContentInput(s"AnonymousMapping_${counter.next()}", SafeStringBasedParserInput(input))
    phase.call(parserInput, parsingContext)
  }

  def parse[T](phase: CompilationPhase[ParsingContentInput, T], input: WeaveResource, parsingContext: ParsingContext): PhaseResult[T] = {
    // A resource with no name is named from the shared counter and then goes through the
    // four-argument overload.
    parse(phase, input, NameIdentifier(s"AnonymousMapping_${counter.next()}"), parsingContext)
  }

  /**
   * The DummyImplicit parameter keeps this method's erased signature different from the
   * four-argument overload below, which otherwise would erase to the same parameters and clash.
   */
  def parse[T](phase: CompilationPhase[ParsingContentInput, T], input: WeaveResource, nameIdentifier: NameIdentifier)(implicit parsingContext: ParsingContext, d: DummyImplicit = DummyImplicit.dummyImplicit): PhaseResult[T] = {
    parse(phase, input, nameIdentifier, parsingContext)
  }

  def parse[T](phase: CompilationPhase[ParsingContentInput, T], input: WeaveResource, nameIdentifier: NameIdentifier, parsingContext: ParsingContext): PhaseResult[T] = {
    // The grammar reads the resource's content() text, while the resource itself and the name
    // travel with the input.
    phase.call(new ParsingContentInput(input, nameIdentifier, SafeStringBasedParserInput(input.content())), parsingContext)
  }

  /**
   * Adds the core module to the context's implicit imports on every call, before the document rule
   * runs; a syntax failure returns as Left(ParseError).
   */
  private def parse(parserInput: ParserInput, context: ParsingContext): Either[ParseError, DocumentNode] = {
    val parser = new Grammar(parserInput, context.weaveSdk)
    //This is an implicit import for another phase or the AST construction time.
    context.addImplicitImport(coreModule)
    parser.document.run()(Parser.DeliveryScheme.Either)
  }

  private def createContext(resourceProvider: ResourceProvider) : ParsingContext = {
    // Mapping contexts get ParsingContext.defaultVersion explicitly, which the extension parser's
    // context does not pass.
    val context: ParsingContext = ParsingContext(resourceProvider, ParsingContext.defaultVersion)
    context
  }
}
