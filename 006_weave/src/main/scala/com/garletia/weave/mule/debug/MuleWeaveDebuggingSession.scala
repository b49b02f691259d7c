package com.garletia.weave.mule.debug

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.parser.ast.WeaveLocationCapable
import com.garletia.weave.interpreted.debugger.server.{WeaveBreakpointManager, WeaveDebuggerExecutor, WeaveDebuggingSession}
import com.garletia.weave.interpreted.debugger.{DebuggerFrame, WeaveBreakpoint}
import com.garletia.weave.parser.location.{Position, WeaveLocation}
import org.mule.api.MuleEvent
import org.mule.api.debug._

import scala.collection.JavaConverters._
import scala.collection.mutable

/**
 * [[WeaveDebuggingSession]] that is also a Mule [[org.mule.api.debug.DebuggingSession]],
 * reporting execution events to the Mule debugger callback.
 */
class MuleWeaveDebuggingSession(debuggerCallback: DebuggerCallback) extends DebuggingSession with WeaveDebuggingSession {

  /**
   * Stays null until start supplies it, and the execution manager reads it on every step command,
   * so those commands rely on start having run first.
   */
  var debuggerExecutor: WeaveDebuggerExecutor = _
  /**
   * Looks up the session's executor at each call, so it follows whichever executor start last
   * stored.
   */
  var executionManager: ExecutionManager = new MuleWeaveExecutionManager(this)
  var breakpointManager: MuleWeaveBreakpointManager = new MuleWeaveBreakpointManager

  /**
   * Set by start and cleared by stop; started reports it.
   */
  var enabled = false
  var currentMuleEvent: MuleEvent = _
  var currentContext: String = _

  /**
   * Points the breakpoint manager at this context first, so hasBreakpointOn and the
   * WeaveBreakpoint overloads use this context's set; the stored event and context label the later
   * pause and end reports.
   */
  def onExecutionBegun(muleEvent: MuleEvent, context: String) {
    this.breakpointManager.context = context
    this.currentMuleEvent = muleEvent
    this.currentContext = context
    this.debuggerCallback.onExecutionBegun(currentMuleEvent)
  }

  /**
   * Reports the event stored by the latest onExecutionBegun.
   */
  def onExecutionEnded() {
    this.debuggerCallback.onExecutionEnded(currentMuleEvent)
  }

  def initSession(): Unit = {

  }

  override def onExecutionPaused(frames: Array[DebuggerFrame], weaveLocation: WeaveLocation): Unit = {
    val converter = new FieldDebugInfoConverter
    val fields = frames.map(frame => {
      new org.mule.api.debug.DebuggerFrame(frame.values.map(entry => converter.build(entry._1, entry._2)).toList.asJava, "anonymous")
    })
    this.debuggerCallback.onExecutionPaused(this.currentMuleEvent, fields.toList.asJava, this.currentContext + "/" + weaveLocation.startPosition().line())
  }

  override def getBreakpointManager(): BreakpointManager = {
    breakpointManager
  }

  override def getExecutionManager(): ExecutionManager = {
    executionManager
  }

  def stop(): Unit = {
    enabled = false
  }

  def started(): Boolean = {
    enabled
  }

  override def getWeaveBreakpointManager(): WeaveBreakpointManager = breakpointManager

  /**
   * Stores the executor before setting enabled, so started never reports true while the executor
   * is unset.
   */
  override def start(debuggerExecutor: WeaveDebuggerExecutor): Unit = {
    this.debuggerExecutor = debuggerExecutor
    enabled = true
  }

  override def getWeaveDebuggerExecutor(): WeaveDebuggerExecutor = debuggerExecutor
}

class MuleWeaveExecutionManager(session: MuleWeaveDebuggingSession) extends ExecutionManager {
  override def runToLocation(s: String): Unit = {
    // Forwards to the executor's nextStep and does not use the location string.
    session.getWeaveDebuggerExecutor.nextStep()
  }

  override def nextStep(): Unit = {
    session.getWeaveDebuggerExecutor.nextStep()
  }

  override def resume(): Unit = {
    session.getWeaveDebuggerExecutor.resume()
  }

  override def stepIn(): Unit = {
    session.getWeaveDebuggerExecutor.stepInto()
  }
}

class MuleWeaveBreakpointManager extends BreakpointManager with WeaveBreakpointManager {

  /**
   * One breakpoint set per context; currentBreakpoints creates each set on first access.
   */
  val breakpoints: mutable.Map[String, mutable.HashSet[WeaveBreakpoint]] = mutable.Map()

  var context: String = _

  // Locations have the form "<context>/<line>" or "<context>/<line>|<column>"
  override def removeBreakpoint(breakpoint: Breakpoint): Boolean = {
    val location = breakpoint.getLocation
    val locationParts = location.split("/")
    val context = locationParts(0)
    val weaveLocationString = locationParts(1)
    if (weaveLocationString.contains("|")) {
      val lineColumn = weaveLocationString.split("\\|")
      val lineNumber = Integer.parseInt(lineColumn(0))
      val columnNumber = Integer.parseInt(lineColumn(1))
      currentBreakpoints(context) -= new WeaveBreakpoint(lineNumber, columnNumber)
    } else {
      val lineNumber = Integer.parseInt(weaveLocationString)
      currentBreakpoints(context) -= new WeaveBreakpoint(lineNumber)
    }
    true
  }

  /**
   * Uses the same parsing as removeBreakpoint; adding a duplicate leaves the set unchanged, yet
   * the method still returns true.
   */
  override def addBreakpoint(breakpoint: Breakpoint): Boolean = {
    val location = breakpoint.getLocation
    val locationParts = location.split("/")
    val context = locationParts(0)
    val weaveLocationString = locationParts(1)
    if (weaveLocationString.contains("|")) {
      val lineColumn = weaveLocationString.split("\\|")
      val lineNumber = Integer.parseInt(lineColumn(0))
      val columnNumber = Integer.parseInt(lineColumn(1))
      currentBreakpoints(context) += new WeaveBreakpoint(lineNumber, columnNumber)
    } else {
      val lineNumber = Integer.parseInt(weaveLocationString)
      currentBreakpoints(context) += new WeaveBreakpoint(lineNumber)
    }
    true
  }

  /**
   * Uses getOrElseUpdate, so even a plain lookup stores an empty set for an unseen context.
   */
  def currentBreakpoints(context: String) = breakpoints.getOrElseUpdate(context, new mutable.HashSet[WeaveBreakpoint]())

  def hasBreakpointOn(location: WeaveLocationCapable)(implicit ctx: EvaluationContext): Boolean = {
    currentBreakpoints(context).exists(breakpoint => {
      // The start position may be null, and then no breakpoint matches.
      val maybeLocation: Option[Position] = Option(location.location().startPosition())
      maybeLocation match {
        case Some(startLocation) =>
          // A column of -1 is treated as matching any column on the line.
          if (breakpoint.column != -1) {
            breakpoint.lineNumber == startLocation.line && breakpoint.column == startLocation.column
          } else {
            breakpoint.lineNumber == startLocation.line
          }
        case _ => false
      }
    })
  }

  /**
   * Acts on the context last set by onExecutionBegun; before that the key is null.
   */
  def addBreakpoint(breakpoint: WeaveBreakpoint): Unit = {
    currentBreakpoints(context) += breakpoint
  }

  def removeBreakpoint(breakpoint: WeaveBreakpoint): Unit = {
    currentBreakpoints(context) -= breakpoint
  }

  /**
   * Empties only the current context's set, and other contexts keep theirs.
   */
  def clearBreakpoints(): Unit = {
    currentBreakpoints(context).clear()
  }
}
