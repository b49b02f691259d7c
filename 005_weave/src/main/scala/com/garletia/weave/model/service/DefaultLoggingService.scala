/*
 * Writes each message at INFO level to a java.util.logging logger named after this object's class.
 */
package com.garletia.weave.model.service

object DefaultLoggingService extends LoggingService {

  import java.util.logging.{Level, Logger}

  private val logger: Logger = Logger.getLogger(this.getClass.getName)

  override def log(msg: String): Unit = {
    logger.info(msg)
  }

  override def isEnabled(): Boolean = {
    logger.isLoggable(Level.INFO)
  }
}
