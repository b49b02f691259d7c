package com.garletia.weave.parser.phase

import com.garletia.weave.parser.Message
import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.exception.LocatableException
import com.garletia.weave.parser.location.{ParserPosition, WeaveLocation}
import org.parboiled2.{ErrorFormatter, ParseError, ParserInput, RuleTrace}

/**
  * Runs the grammar on the input and then each transformer, in order, on the tree. A syntax error
  * becomes an error message at its position and a failed result.
  */
case class ParsingPhase[T <: AstNode](parse: (ParserInput, ParsingContext) => Either[ParseError, T], transformers: Seq[AstNodeTransformer] = Seq())
  extends CompilationPhase[ParsingContentInput, ParsingResult[T]] {

  override def call(source: ParsingContentInput, context: ParsingContext): PhaseResult[ParsingResult[T]] = {
    val input = source.input
    val parsed: Either[ParseError, T] = try {
      parse(input, context)
    } catch {
      case ex: LocatableException =>
        val location = ex.location match {
          case weaveLocation: WeaveLocation => weaveLocation
          case _ => new WeaveLocation(ParserPosition(0, input), ParserPosition(0, input), source.resource.url())
        }
        context.messageCollector.addErrorMessage(Message(ex.getMessage), location)
        return FailureResult(context)
    }
    parsed match {
      case Right(node) =>
        val transformed = transformers.foldLeft[AstNode](node)((astNode, transformer) => transformer.transform(astNode, context))
        SuccessResult(ParsingResult(source, transformed.asInstanceOf[T]), context)
      case Left(error) =>
        val start = ParserPosition(error.position, input)
        val end = ParserPosition(error.principalPosition, input)
        context.messageCollector.addErrorMessage(syntaxErrorMessage(error, input), new WeaveLocation(start, end, source.resource.url()))
        FailureResult(context)
    }
  }

  /**
    * The expected text of the rule that failed explicitly when there is one such rule, else the
    * parser's description of what it found and expected.
    */
  private def syntaxErrorMessage(error: ParseError, input: ParserInput): Message = {
    val fails = error.traces.map(_.terminal).collect({ case fail: RuleTrace.Fail => fail })
    if (fails.size == 1) {
      Message(fails.head.expected)
    } else {
      Message(new ErrorFormatter(showPosition = false, showLine = false).format(error, input).trim)
    }
  }
}
