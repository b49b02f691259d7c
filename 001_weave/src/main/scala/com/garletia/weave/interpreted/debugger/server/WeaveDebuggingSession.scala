package com.garletia.weave.interpreted.debugger.server

import com.garletia.weave.interpreted.listener.{SessionListener, WeaveExecutionListener}

import scala.collection.mutable.ArrayBuffer

/**
 * A debugging session: started with the listener that follows the script's execution.
 */
trait WeaveDebuggingSession {
  def start(debuggerExecutor: WeaveDebuggerExecutor): Unit
}

/**
 * The link to the debugger client.
 */
trait ServerDebuggerProtocol {
  /**
   * Waits for the client without blocking the caller; onConnected runs once it has connected.
   */
  def start(onConnected: () => Unit): Unit

  def disconnect(): Unit
}

/**
 * A session over a protocol: its listeners are told when the client has connected.
 */
class DefaultWeaveDebuggingSession(protocol: ServerDebuggerProtocol) extends WeaveDebuggingSession {
  private val sessionListeners = ArrayBuffer[SessionListener]()
  var debuggerExecutor: WeaveDebuggerExecutor = _

  def addSessionListener(listener: SessionListener): Unit = sessionListeners += listener

  override def start(debuggerExecutor: WeaveDebuggerExecutor): Unit = {
    this.debuggerExecutor = debuggerExecutor
    protocol.start(() => sessionListeners.foreach(_.onSessionInitialized()))
  }
}

/**
 * Follows the execution of a script for its session.
 */
class WeaveDebuggerExecutor(val session: WeaveDebuggingSession) extends WeaveExecutionListener
