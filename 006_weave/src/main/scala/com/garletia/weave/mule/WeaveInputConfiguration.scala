package com.garletia.weave.mule

/**
 * How one input of a script is read: the reader options by name, and the mime type that replaces
 * the one the input carries, if given.
 */
case class WeaveInputConfiguration(properties: Map[String, String], mimeType: Option[String])
