package com.garletia.weave.interpreted.debugger

/**
 * The variables of one execution frame, by name.
 */
@SerialVersionUID(1000L)
case class DebuggerFrame(values: Map[String, DebuggerValue]) extends Serializable
