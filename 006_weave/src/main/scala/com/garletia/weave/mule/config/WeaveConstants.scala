/*
 * Holds the names shared by the parsers: key prefixes such as flowVar and sessionVar, the
 * attribute names variableName and propertyName, and the two processor modes.
 */
package com.garletia.weave.mule.config

object WeaveConstants {
  val flowvar: String = "flowVar"
  val sessionvar: String = "sessionVar"
  val property: String = "property"
  val variablename: String = "variableName"
  val propertyname: String = "propertyName"
  val inboundproperty: String = "inboundProperty"
  val outboundproperty: String = "outboundProperty"
  val payload: String = "payload"
  val deferred_mode: String = "deferred"
  val immediate_mode: String = "immediate"
}
