/*
 * Serializable messages for breakpoint additions and removals, current stack frames, and script
 * evaluation results.
 */
package com.garletia.weave.interpreted.debugger.server.event

import com.garletia.weave.interpreted.debugger.{DebuggerFrame, DebuggerPosition, DebuggerValue, WeaveBreakpoint}

trait DebuggerEvent extends Serializable {}

/**
 * The fixed serial version UID keeps serialized events readable across class changes.
 */
@SerialVersionUID(1000L)
case class BreakpointAddedEvent(breakpoint: WeaveBreakpoint) extends DebuggerEvent

@SerialVersionUID(1000L)
case class BreakpointRemovedEvent(breakpoint: WeaveBreakpoint) extends DebuggerEvent

/**
 * Arrays compare by reference, so case-class equality ignores frame contents.
 */
@SerialVersionUID(1000L)
case class OnFrameEvent(frames: Array[DebuggerFrame], startPosition: DebuggerPosition) extends DebuggerEvent

@SerialVersionUID(1000L)
case class ScriptResultEvent(script: String, result: DebuggerValue) extends DebuggerEvent
