/*
 * DebuggerEvent case class with no fields, so all instances are equal; serial version fixed at
 * 1000.
 */
package com.garletia.weave.interpreted.debugger.server.event

@SerialVersionUID(1000L)
case class BreakpointsCleanedEvent() extends DebuggerEvent
