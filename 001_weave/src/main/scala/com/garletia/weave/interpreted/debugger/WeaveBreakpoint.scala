package com.garletia.weave.interpreted.debugger

/**
 * A breakpoint on a line of the script; a column of -1 matches any column on that line.
 */
@SerialVersionUID(1000L)
case class WeaveBreakpoint(lineNumber: Int, column: Int = -1) extends Serializable
