package com.garletia.weave.parser.phase

import com.garletia.weave.parser.exception.LocatableException
import com.garletia.weave.parser.location.{Location, UnknownLocation, WeaveLocation}
import com.garletia.weave.parser.{Message, MessageCollector}

/**
  * The outcome of a phase: maybe a result, and the messages of the context it ran with.
  */
sealed trait PhaseResult[+T] {

  def parsingContext: ParsingContext

  def hasResult(): Boolean

  /**
    * The result; when there is none, throws a CompilationException with the messages.
    */
  def getResult(): T

  def isEmpty: Boolean = !hasResult()

  def messages: MessageCollector = parsingContext.messageCollector

  def errorMessages: Seq[(WeaveLocation, Message)] = messages.errorMessages

  def warningMessages: Seq[(WeaveLocation, Message)] = messages.warningMessages

  def hasErrors(): Boolean = errorMessages.nonEmpty

  def map[R](f: T => R): PhaseResult[R] = if (hasResult()) SuccessResult(f(getResult()), parsingContext) else FailureResult(parsingContext)

  /**
    * Runs the next step only on a result; a failure stays as it is.
    */
  def onSuccess[R](f: T => PhaseResult[R]): PhaseResult[R] = if (hasResult()) f(getResult()) else FailureResult(parsingContext)
}

case class SuccessResult[T](result: T, parsingContext: ParsingContext) extends PhaseResult[T] {

  override def hasResult(): Boolean = true

  override def getResult(): T = result
}

case class FailureResult(parsingContext: ParsingContext) extends PhaseResult[Nothing] {

  override def hasResult(): Boolean = false

  override def getResult(): Nothing = throw new CompilationException(messages)
}

/**
  * Thrown when a result is asked of a failed phase; the message lists its errors, each with its
  * position and source line. It is located at the first error.
  */
class CompilationException(val messages: MessageCollector) extends RuntimeException(messages.errorMessageString()) with LocatableException {
  override def location(): Location = messages.errorMessages.headOption.map(_._1).getOrElse(UnknownLocation)
}
