/*
 * Contract for a log sink that can be asked whether it is enabled.
 */
package com.garletia.weave.engine.function

trait LoggingService {

  def isEnabled(): Boolean

  def log(msg: String): Unit
}
