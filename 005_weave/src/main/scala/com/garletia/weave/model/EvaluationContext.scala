package com.garletia.weave.model

import com.garletia.weave.model.service.{DefaultLoggingService, LoggingService}

import scala.collection.mutable
import scala.util.Try

trait EvaluationContext {

  private val closeables = mutable.ArrayBuffer[AutoCloseable]()
  /**
   * Defaults to true. Passing false to closeAfterExecution keeps the resources open after
   * execution.
   */
  private var closeAfterExecution: Boolean = true

  /**
   * A context overrides this or serviceManager; each is read through the other.
   */
  def loggingService: LoggingService = serviceManager.loggingService

  def serviceManager: ServiceManager = ServiceManager(loggingService)

  def close(): Unit = {
    closeables.foreach { cl =>
      // Try swallows each close failure, so the remaining closeables are still closed.
      Try(cl.close())
    }
    onClose()
  }

  /**
   * Runs after the registered resources are closed; contexts that hold more to release override it.
   */
  def onClose(): Unit = {}

  /**
   * Returns the resource it was given, so callers can register and use it in one expression.
   */
  def registerCloseable[T <: AutoCloseable](closeable: T): T = {
    closeables += closeable
    closeable
  }

  def closeAfterExecution(close: Boolean): Unit = {
    closeAfterExecution = close
  }

  def shouldCloseAfterExecution(): Boolean = closeAfterExecution
}

case class DefaultEvaluationContext(override val loggingService: LoggingService = DefaultLoggingService) extends EvaluationContext

object EvaluationContext {

  def apply(): EvaluationContext = DefaultEvaluationContext()
}
