/*
 * Declares a message logger that can also say whether logging is enabled.
 */
package com.garletia.weave.model.service

trait LoggingService {

  def isEnabled() : Boolean

  def log(msg : String): Unit

}
