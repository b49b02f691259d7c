/*
 * Immutable records for a line/column position and an error message whose span and type default to
 * 1 and "error".
 */
package com.garletia.weave.server

case class Position(line: Int, column: Int)

case class ErrorResponse(text: String, row: Int = 1, column: Int = 1, endRow: Int = 1, endColumn: Int = 1, `type`: String = "error")
