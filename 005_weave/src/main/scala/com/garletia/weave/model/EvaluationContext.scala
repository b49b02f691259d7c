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

  def loggingService: LoggingService

  def close(): Unit = {
    closeables.foreach { cl =>
      // Try swallows each close failure, so the remaining closeables are still closed.
      Try(cl.close())
    }
  }

  def registerCloseable(closeable: AutoCloseable): Unit = {
    closeables += closeable
  }

  def closeAfterExecution(close: Boolean): Unit = {
    closeAfterExecution = close
  }

  def shouldCloseAfterExecution(): Boolean = closeAfterExecution
}

case class DefaultEvaluationContext(override val loggingService: LoggingService = DefaultLoggingService) extends EvaluationContext
