/*
 * Turns WeaveScript source into the result of a compilation phase, where the source can be a
 * stream, file, Source, string or WeaveResource. Each parse overload wraps its input in a
 * SafeStringBasedParserInput and gets a ParsingContext ready. It then calls the phase the caller
 * chose with both. Phases are built by chaining: parsingPhase runs the private Grammar-based parse
 * with the transformer list, scopePhase adds ScopeGraphPhase, and typeCheckPhase adds
 * TypeCheckingPhase after that.
 */
package com.garletia.weave.parser

import java.io.{File, InputStream}

import com.garletia.weave.grammar.Grammar
import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.phase._
import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.sdk.{ResourceProvider, SdkManager, WeaveResource}
import org.parboiled2.{ParseError, Parser, ParserInput}

import scala.io.Source

object CombinedParser {

  private val defaultVersion = "1.0"
  private val coreModule = "core"

  /**
   * These instances are created once and shared by every phase that parsingPhase builds.
   * ParsingPhase receives them in the order listed here.
   */
  private val transformers: Seq[AstNodeTransformer] = Seq(new NameSpaceValidator,
                                  new OpDefinitionTransformer,
                                  new ImplicitFunctionTransformer,
                                  new ImplicitOutputTransformer,
                                  new ImplicitInputsTransformer,
                                  new ImplicitImportsTransformer,
                                  new ImportsValidation)

  /**
   * Each call builds a new ParsingPhase whose parser function is the private parse below.
   */
  def parsingPhase() = ParsingPhase[AstNode]({ (parserInput, context) => parse(parserInput, context)}, transformers)

  def scopePhase() = parsingPhase().chainWith(new ScopeGraphPhase)

  def typeCheckPhase() = scopePhase().chainWith(new TypeCheckingPhase)

  def parse[T](phase :CompilationPhase[ParsingContentInput, T], input : InputStream, resourceProvider : ResourceProvider) :PhaseResult[T] = {
    val parserInput = SafeStringBasedParserInput(input)
    phase.call(parserInput, createContext(resourceProvider))
  }

  def parse[T](phase :CompilationPhase[ParsingContentInput, T], input : File, resourceProvider : ResourceProvider) :PhaseResult[T] = {
    val parserInput = SafeStringBasedParserInput(input)
    phase.call(parserInput, createContext(resourceProvider))
  }

  /**
   * This overload reuses the caller's context rather than creating one, so setupContext changes it
   * in place.
   */
  def parse[T](phase :CompilationPhase[ParsingContentInput, T], input : File, parsingContext: ParsingContext) :PhaseResult[T] = {
    val parserInput = SafeStringBasedParserInput(input)
    phase.call(parserInput, setupContext(parsingContext))
  }

  def parse[T](phase :CompilationPhase[ParsingContentInput, T], input : Source, resourceProvider : ResourceProvider) :PhaseResult[T] = {
    val parserInput = SafeStringBasedParserInput(input)
    phase.call(parserInput, createContext(resourceProvider))
  }

  def parse[T](phase :CompilationPhase[ParsingContentInput, T], input : String, resourceProvider : ResourceProvider) :PhaseResult[T]= {
    val parserInput = SafeStringBasedParserInput(input)
    phase.call(parserInput, createContext(resourceProvider))
  }

  def parse[T](phase :CompilationPhase[ParsingContentInput, T], input : String, parsingContext: ParsingContext) :PhaseResult[T]= {
    val parserInput = SafeStringBasedParserInput(input)
    phase.call(parserInput, setupContext(parsingContext))
  }

  def parse[T](phase :CompilationPhase[ParsingContentInput, T], input : WeaveResource, parsingContext: ParsingContext) :PhaseResult[T]= {
    // The resource itself is kept as the source, and the mapping name comes from the counter. If
    // next() returns 7, the name is AnonymousMapping_7.
    val parserInput = new ParsingContentInput(input, NameIdentifier(s"AnonymousMapping_${MappingParser.counter.next()}"), SafeStringBasedParserInput(input.content()))
    phase.call(parserInput, setupContext(parsingContext))
  }

  /**
   * A new Grammar is built on every call from context.weaveSdk, which setupContext assigns. A
   * failed parse comes back as Left(ParseError) and a successful one as Right(AstNode).
   */
  private def parse(parserInput : ParserInput, context: ParsingContext): Either[ParseError, AstNode] = {
    val parser = new Grammar(parserInput, context.weaveSdk)
    // Run the root rule, delivering the outcome as an Either
    parser.__run(parser.root)(Parser.DeliveryScheme.Either)
  }

  /**
   * This implicit lets the overloads pass a SafeStringBasedParserInput where a ParsingContentInput
   * is expected. Each conversion takes the next counter value for its name.
   */
  private implicit def toContentInput(parserInput: SafeStringBasedParserInput): ParsingContentInput = new ParsingContentInput(s"AnonymousMapping_${MappingParser.counter.next()}", parserInput)

  private def createContext(resourceProvider: ResourceProvider) :ParsingContext = {
    val context = ParsingContext(resourceProvider)
    setupContext(context)
  }

  /**
   * The core import is added before SdkManager.getSdk is called, so the SDK lookup receives a
   * context that already holds it.
   */
  private def setupContext(context: ParsingContext) :ParsingContext = {
    context.addImplicitImport(coreModule)
    context.weaveSdk = SdkManager.getSdk(defaultVersion, context)
    context
  }
}
