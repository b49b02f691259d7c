/*
 * Sets up extension processing as phases: parsingPhase wraps the private grammar run, scopePhase
 * chains a ScopeGraphPhase after it, and typeCheckPhase chains a TypeCheckingPhase after that.
 * Each public parse overload wraps its source in a named ParsingContentInput, builds a fresh
 * ParsingContext from the resource provider and calls the phase it was given. Streams and strings
 * get a generated name, while files use their own file name.
 */
package com.garletia.weave.parser

import java.io.{File, InputStream}

import com.garletia.weave.grammar.ExtensionGrammar
import com.garletia.weave.parser.ast.extension.ExtensionNode
import com.garletia.weave.parser.phase._
import com.garletia.weave.sdk.ResourceProvider
import org.parboiled2._

object ExtensionParser {

  /**
   * Each next() yields the following integer from zero, so unnamed inputs become
   * AnonymousExtension_0, AnonymousExtension_1 and so on; MappingParser keeps its own counter.
   */
  var counter = Stream.from(0).iterator

  def parsingPhase() : ParsingPhase[ExtensionNode] = {
    ParsingPhase[ExtensionNode](parse)
  }

  def scopePhase() : CompilationPhase[ParsingContentInput, ScopedGraphResult[ExtensionNode]] = {
    parsingPhase() chainWith new ScopeGraphPhase[ExtensionNode]()
  }

  def typeCheckPhase() : CompilationPhase[ParsingContentInput, TypeCheckingResult[ExtensionNode]] = {
    scopePhase() chainWith new TypeCheckingPhase[ExtensionNode]()
  }

  def parse[T](phase: CompilationPhase[ParsingContentInput, T], input: InputStream, resourceProvider: ResourceProvider) : PhaseResult[T] ={
    val parserInput = new ParsingContentInput(s"AnonymousExtension_${counter.next()}", SafeStringBasedParserInput(input))
    phase.call(parserInput, createContext(resourceProvider))
  }

  def parse[T](phase: CompilationPhase[ParsingContentInput, T], input: File, resourceProvider: ResourceProvider) :  PhaseResult[T] ={
    val parserInput = new ParsingContentInput(input.getName, SafeStringBasedParserInput(input))
    phase.call(parserInput, createContext(resourceProvider))
  }

  def parse[T](phase: CompilationPhase[ParsingContentInput, T], input: String, resourceProvider: ResourceProvider) :  PhaseResult[T] = {
    val parserInput = new ParsingContentInput(s"AnonymousExtension_${counter.next()}", SafeStringBasedParserInput(input))
    phase.call(parserInput, createContext(resourceProvider))
  }

  private def parse(parserInput: ParserInput, context: ParsingContext): Either[ParseError, ExtensionNode] = {
    val parser = new ExtensionGrammar(parserInput, context.weaveSdk)
    // With the Either delivery scheme, a syntax failure comes back as Left(ParseError) instead of
    // being thrown.
    parser.extension.run()(Parser.DeliveryScheme.Either)
  }

  private def createContext(resourceProvider: ResourceProvider) : ParsingContext = {
    val context: ParsingContext = ParsingContext(resourceProvider)
    context
  }
}
