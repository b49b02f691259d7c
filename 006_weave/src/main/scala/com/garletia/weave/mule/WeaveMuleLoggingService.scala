/*
 * Sends weave log messages to commons-logging at info level. isEnabled reports whether info
 * logging is on for this logger.
 */
package com.garletia.weave.mule

import com.garletia.weave.model.service.LoggingService
import org.apache.commons.logging.{Log, LogFactory}

class WeaveMuleLoggingService extends LoggingService {

  private val logger: Log = LogFactory.getLog(this.getClass)

  override def log(msg: String): Unit = {
    logger.info(msg)
  }

  override def isEnabled(): Boolean = logger.isInfoEnabled
}
