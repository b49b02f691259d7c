/*
 * Immutable records pairing each named input with its content type, plus an optional output
 * content type.
 */
package com.garletia.weave.server

case class Input(name: String, contentType: String)

case class IO(outputContentType: Option[String], inputContentTypes: List[Input])
