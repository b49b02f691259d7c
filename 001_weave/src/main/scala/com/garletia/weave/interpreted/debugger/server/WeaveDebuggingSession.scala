/*
 * Ties a debugger client to a running script. DefaultWeaveDebuggingSession receives commands over
 * a ServerDebuggerProtocol, keeps breakpoints in a DefaultWeaveBreakpointManager, and hands resume
 * and step commands to the WeaveDebuggerExecutor given to start. The executor runs as an execution
 * listener on the script's thread. It checks each node against the breakpoints and its step state,
 * and on a stop blocks that thread until a command arriving on the protocol's thread releases it.
 * start must run before commands arrive, since it stores the executor they go to.
 */
package com.garletia.weave.interpreted.debugger.server

import com.garletia.weave.interpreted.ExecutionContext
import com.garletia.weave.interpreted.debugger.server.command._
import com.garletia.weave.interpreted.debugger.server.event._
import com.garletia.weave.interpreted.debugger.{DebuggerFrame, DebuggerPosition, DebuggerValue, WeaveBreakpoint}
import com.garletia.weave.interpreted.listener.{SessionListener, WeaveExecutionListener}
import com.garletia.weave.interpreted.node.ValueNode
import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.values.Value
import com.garletia.weave.parser.ast.WeaveLocationCapable
import com.garletia.weave.parser.location.WeaveLocation

import scala.collection.mutable
import scala.collection.mutable.ArrayBuffer

/**
 * A debugging session: started with the listener that follows the script's execution.
 */
trait WeaveDebuggingSession {
  def start(debuggerExecutor: WeaveDebuggerExecutor): Unit

  def onExecutionPaused(frames: Array[DebuggerFrame], weaveLocation: WeaveLocation): Unit

  def getWeaveBreakpointManager(): WeaveBreakpointManager

  def getWeaveDebuggerExecutor(): WeaveDebuggerExecutor
}

trait WeaveBreakpointManager {
  def hasBreakpointOn(location: WeaveLocationCapable)(implicit ctx: EvaluationContext): Boolean

  def addBreakpoint(breakpoint: WeaveBreakpoint): Unit

  def removeBreakpoint(breakpoint: WeaveBreakpoint): Unit

  def clearBreakpoints(): Unit
}

class DefaultWeaveBreakpointManager extends WeaveBreakpointManager {
  /**
   * Guarded by this manager's monitor, since commands change the set on the protocol's thread
   * while the script's thread reads it.
   */
  private val breakpoints = mutable.Set[WeaveBreakpoint]()

  override def hasBreakpointOn(location: WeaveLocationCapable)(implicit ctx: EvaluationContext): Boolean = synchronized {
    val start = location.location().startPosition()
    breakpoints.exists(b => b.lineNumber == start.line() && (b.column == -1 || b.column == start.column()))
  }

  override def addBreakpoint(breakpoint: WeaveBreakpoint): Unit = synchronized(breakpoints += breakpoint)

  override def removeBreakpoint(breakpoint: WeaveBreakpoint): Unit = synchronized(breakpoints -= breakpoint)

  override def clearBreakpoints(): Unit = synchronized(breakpoints.clear())
}

/**
 * The link to the debugger client.
 */
trait ServerDebuggerProtocol {
  /**
   * Waits for the client without blocking the caller; each command the client sends goes to onCommand.
   */
  def start(onCommand: DebuggerCommand => Unit): Unit

  def send(event: DebuggerEvent): Unit

  def disconnect(): Unit
}

/**
 * A session over a protocol: its listeners are told when the client has sent StartCommand.
 */
class DefaultWeaveDebuggingSession(protocol: ServerDebuggerProtocol) extends WeaveDebuggingSession {
  private val sessionListeners = ArrayBuffer[SessionListener]()
  private val breakpointManager = new DefaultWeaveBreakpointManager
  var debuggerExecutor: WeaveDebuggerExecutor = _

  def addSessionListener(listener: SessionListener): Unit = sessionListeners += listener

  override def start(debuggerExecutor: WeaveDebuggerExecutor): Unit = {
    this.debuggerExecutor = debuggerExecutor
    protocol.start(onCommand)
  }

  /**
   * Runs on the protocol's receiving thread. Breakpoint commands are acknowledged with an event,
   * and resume and step commands wake the script's thread paused in the executor.
   */
  private def onCommand(command: DebuggerCommand): Unit = command match {
    case AddBreakpointCommand(breakpoint) =>
      breakpointManager.addBreakpoint(breakpoint)
      protocol.send(BreakpointAddedEvent(breakpoint))
    case RemoveBreakpointCommand(breakpoint) =>
      breakpointManager.removeBreakpoint(breakpoint)
      protocol.send(BreakpointRemovedEvent(breakpoint))
    case ClearBreakpointsCommand() =>
      breakpointManager.clearBreakpoints()
      protocol.send(BreakpointsCleanedEvent())
    // The script is started from these listeners, so breakpoints sent before StartCommand are in
    // place for its first node.
    case StartCommand() => sessionListeners.foreach(_.onSessionInitialized())
    case ResumeCommand() => debuggerExecutor.resume()
    case NextStepCommand() => debuggerExecutor.nextStep()
    case StepIntoCommand() => debuggerExecutor.stepInto()
  }

  override def onExecutionPaused(frames: Array[DebuggerFrame], weaveLocation: WeaveLocation): Unit = {
    val start = weaveLocation.startPosition()
    protocol.send(OnFrameEvent(frames, new DebuggerPosition(start.index(), start.line(), start.column(), weaveLocation.resourceName())))
  }

  override def getWeaveBreakpointManager(): WeaveBreakpointManager = breakpointManager

  override def getWeaveDebuggerExecutor(): WeaveDebuggerExecutor = debuggerExecutor
}

/**
 * Follows the execution of a script for its session: stops the script's thread on a breakpoint or
 * a step, sends the frames, and waits for resume, nextStep or stepInto.
 */
class WeaveDebuggerExecutor(val session: WeaveDebuggingSession) extends WeaveExecutionListener {
  private val lock = new Object
  private var paused = false
  private var stepIntoNext = false
  // nextStep stops at the next node no deeper than the one it left.
  private var stepDepth = -1
  // While inside the node it stopped at, breakpoints on the same line do not stop again.
  private var barrier = Int.MaxValue
  private var barrierLine = -1
  private var depth = 0

  override def preExecution(node: ValueNode[_])(implicit ctx: ExecutionContext): Unit = {
    depth += 1
    val line = node.location().startPosition().line()
    if (stepIntoNext || depth <= stepDepth || (session.getWeaveBreakpointManager().hasBreakpointOn(node) &&
      (depth <= barrier || line != barrierLine))) {
      barrier = depth
      barrierLine = line
      pause(node)
    }
  }

  override def postExecution(node: ValueNode[_], result: Value[_])(implicit ctx: ExecutionContext): Unit = leave()

  override def postExecution(node: ValueNode[_], e: Exception)(implicit ctx: ExecutionContext): Unit = leave()

  /**
   * Runs after every node, whether it returned or threw, so depth falls back, and leaving the
   * barrier node lifts the barrier.
   */
  private def leave(): Unit = {
    if (depth == barrier) barrier = Int.MaxValue
    depth -= 1
  }

  private def pause(node: ValueNode[_])(implicit ctx: ExecutionContext): Unit = {
    // Frames are captured before taking the lock. Null slots are left out, and each other slot is
    // named by ctx.getVariableName.
    val frames = ctx.frames().map(frame => DebuggerFrame(frame.content.zipWithIndex.collect({
      case (value, slot) if value != null => ctx.getVariableName(slot) -> DebuggerValue(value)
    }).toMap)).toArray
    lock.synchronized {
      paused = true
      // Step state is cleared at every stop, so a step lasts until the next stop only; proceed
      // sets it again.
      stepIntoNext = false
      stepDepth = -1
      session.onExecutionPaused(frames, node.location())
      // Waits in a loop on the flag, so only proceed, which clears it, lets the script's thread go
      // on.
      while (paused) lock.wait()
    }
  }

  private def proceed(into: Boolean, step: Boolean): Unit = lock.synchronized {
    stepIntoNext = into
    // Records the depth of the stopped node: stopped at depth 3, the next node at depth 3 or less
    // stops, while its children at depth 4 run through.
    stepDepth = if (step) depth else -1
    paused = false
    lock.notifyAll()
  }

  def resume(): Unit = proceed(into = false, step = false)

  def nextStep(): Unit = proceed(into = false, step = true)

  def stepInto(): Unit = proceed(into = true, step = false)
}
