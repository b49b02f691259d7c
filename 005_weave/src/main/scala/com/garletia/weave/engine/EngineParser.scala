/*
 * Turns a stream, Source, file or string into an engine DocumentNode. The grammar parser runs with
 * operator checks backed by OpModuleManager, then EngineGrammarTransformation rewrites the parsed
 * result. The implicit apply overloads let any of these inputs stand wherever an EngineParser is
 * expected.
 */
package com.garletia.weave.engine

import java.io.{File, InputStream}

import com.garletia.weave.engine.ast.structure.DocumentNode
import com.garletia.weave.engine.exception.InternalErrorException
import com.garletia.weave.engine.module.OpModuleManager
import com.garletia.weave.engine.transform.EngineGrammarTransformation
import com.garletia.weave.grammar.OperatorManager
import com.garletia.weave.parser.ast.exception.LocatableException
import com.garletia.weave.parser.Parser

import scala.io.Source

object EngineIdentifierValidation extends OperatorManager {
  /**
   * An identifier is an operator only when the module manager has at least one operator of that
   * arity under it.
   */
  override def isUnaryOperatorIdentifier(identifier: String): Boolean = OpModuleManager.unaryOperators(identifier).nonEmpty

  override def isBinaryOperatorIdentifier(identifier: String): Boolean = OpModuleManager.binaryOperators(identifier).nonEmpty
}

class EngineParser(val parser: Parser) {

  def parse: DocumentNode = {
    val result = parser.parse()
    // Only transform failures are handled here; errors from parser.parse are thrown as they are.
    try {
      EngineGrammarTransformation(result).transform()
    } catch {
      case ex: LocatableException => throw ex
      // Other exceptions lose their stack and keep only the message, placed at the whole
      // document's location.
      case ex: Exception => throw new InternalErrorException(result.location(), ex.getMessage)
    }
  }

}

object EngineParser {

  val engineIdentifierValidation = Some(EngineIdentifierValidation)

  implicit def apply(input: InputStream): EngineParser = new EngineParser(Parser(input, engineIdentifierValidation))

  implicit def apply(input: Source): EngineParser = new EngineParser(Parser(input, engineIdentifierValidation))

  implicit def apply(input: File): EngineParser = new EngineParser(Parser(input, engineIdentifierValidation))

  implicit def apply(input: String): EngineParser = new EngineParser(Parser(input, engineIdentifierValidation))
}
