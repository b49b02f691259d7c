/*
 * Serializable value recording a debugger location as a character index plus line and column.
 */
package com.garletia.weave.engine.debugger

@SerialVersionUID(1000L)
class DebuggerPosition(val index: Int,
                       val line: Int,
                       val column: Int) extends Serializable
