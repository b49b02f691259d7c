package com.garletia.weave.engine.function

import java.util.logging.{Level, Logger}

/**
  * It's a logging implementation which uses java util logging
  */
object DefaultLoggingService extends LoggingService {

  private val logger: Logger = Logger.getLogger(this.getClass.getName)

  override def log(msg: String): Unit = {
    logger.info(msg)
  }
  override def isEnabled(): Boolean = logger.isLoggable(Level.INFO)
}
