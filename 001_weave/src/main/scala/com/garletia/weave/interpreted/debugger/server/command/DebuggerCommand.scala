package com.garletia.weave.interpreted.debugger.server.command

import com.garletia.weave.interpreted.debugger.WeaveBreakpoint

/**
 * What a debugger client asks of the session; each is answered by a DebuggerEvent or by resuming.
 */
trait DebuggerCommand extends Serializable {}

@SerialVersionUID(1000L)
case class AddBreakpointCommand(breakpoint: WeaveBreakpoint) extends DebuggerCommand

@SerialVersionUID(1000L)
case class RemoveBreakpointCommand(breakpoint: WeaveBreakpoint) extends DebuggerCommand

@SerialVersionUID(1000L)
case class ClearBreakpointsCommand() extends DebuggerCommand

/**
 * Sent once the client has set its breakpoints: the script starts running.
 */
@SerialVersionUID(1000L)
case class StartCommand() extends DebuggerCommand

@SerialVersionUID(1000L)
case class ResumeCommand() extends DebuggerCommand

@SerialVersionUID(1000L)
case class NextStepCommand() extends DebuggerCommand

@SerialVersionUID(1000L)
case class StepIntoCommand() extends DebuggerCommand
