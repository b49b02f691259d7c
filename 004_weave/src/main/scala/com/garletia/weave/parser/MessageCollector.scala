/*
 * Collects compiler diagnostics as (location, message) pairs in two mutable buffers, one for
 * errors and one for warnings, and builds the Message texts that callers file into them. Phases
 * add entries, then read hasErrors and errorMessageString, while merge folds another collector's
 * entries into this one. The companion objects below each format one Message from types, AST nodes
 * or names.
 */
package com.garletia.weave.parser

import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.parser.location.WeaveLocation
import com.garletia.weave.parser.phase.CompilationException
import com.garletia.weave.ts.WeaveType

import scala.collection.mutable.ListBuffer

/**
 * Messages are kept in insertion order, and duplicates are never merged. With failFast the first
 * error throws a CompilationException.
 */
class MessageCollector(failFast: Boolean = false) {

  val errorMessages: ListBuffer[(WeaveLocation, Message)] = ListBuffer()

  val warningMessages: ListBuffer[(WeaveLocation, Message)] = ListBuffer()

  def addErrorMessage(message: Message, location: WeaveLocation): Unit = {
    // The error is stored before the failFast throw, so the collector carried by the exception
    // already holds it.
    errorMessages += ((location, message))
    if (failFast) {
      throw new CompilationException(this)
    }
  }

  def addWarningMessage(message: Message, location: WeaveLocation): Unit = {
    warningMessages += ((location, message))
  }

  /**
   * Only errors count, so a collector holding just warnings reports false.
   */
  def hasErrors: Boolean = errorMessages.nonEmpty

  /**
   * One line per error: the message, its position and the source line.
   */
  def errorMessageString(): String = errorMessages.map({
    case (location, message) => s"${message.message} {${location.startPosition.line}:${location.startPosition.column}}\n${location.locationString}"
  }).mkString("\n")

  /**
   * Appends the other collector's errors and warnings after these.
   */
  def merge(other: MessageCollector): Unit = {
    // This path skips the failFast check, so merged errors never throw. The other collector's
    // buffers are only read.
    errorMessages ++= other.errorMessages
    warningMessages ++= other.warningMessages
  }

}

case class Message(message: String) {
  def getMessage: String = message
}

object InvalidTypeMessage {
  def apply(expectedType: WeaveType, actualType: WeaveType): Message = {
    Message(s"Expecting Type: ${expectedType.toString}. But got: ${actualType.toString}")
  }
}

object InvalidReferenceMessage {
  def apply(reference: AstNode): Message = {
    Message(s"Unable to resolve reference of $reference.")
  }
}

object DuplicatedNamespaceMessage {
  def apply(prefix: String): Message = {
    Message(s"Duplicated namespace '$prefix' definition.")
  }
}

object TooManyArgumentMessage {
  def apply(expectedAmount: Seq[WeaveType], actualAmount: Seq[WeaveType]): Message = {
    // Each list prints every WeaveType's toString joined by commas without spaces.
    Message(s"Too many parameters : ${actualAmount.size} (${actualAmount.mkString(",")}). Expecting : ${expectedAmount.size} (${expectedAmount.mkString(",")})")
  }
}

object NotEnoughArgumentMessage {
  def apply(expectedAmount: Seq[WeaveType], actualAmount: Seq[WeaveType]): Message = {
    Message(s"Not enough parameters : ${actualAmount.size} (${actualAmount.mkString(",")}). Expecting at least : ${expectedAmount.size} (${expectedAmount.mkString(",")})")
  }
}

object UnableToResolveModule {
  def apply(nameIdentifier: NameIdentifier): Message = {
    Message(s"Unable to resolve module with identifier ${nameIdentifier.name}.")
  }
}

object InvalidOperationTypesMessage {
  def apply(opName: String, inputTypes: Seq[WeaveType], expectedTypes: Seq[Seq[WeaveType]]): Message = {
    // Example: "+" with inputs A,B and options [[C,D],[E]] gives "...types: 'A, B'. Possible
    // options are: 'C, D' or 'E'".
    Message(s"Invalid '$opName' operation types: '${inputTypes.mkString(", ")}'. Possible options are: '${expectedTypes.map(_.mkString(", ")).mkString("' or '")}'")

  }
}

object TypeCoercedMessage {
  def apply(expectedType: WeaveType, actualType: WeaveType): Message = {
    // The actual type is printed first and the expected type second, the reverse of the parameter
    // order.
    Message(s"Auto-Coercing type from: ${actualType.toString} to: ${expectedType.toString}.")
  }
}

object InvalidSyntaxMessage {
  def apply(): Message = {
    Message("Invalid DataWeave syntax.")
  }
}
