/*
 * Serves the debugger protocol over one TCP connection. start opens the server socket and hands
 * accepting and reading to a daemon thread, which passes each received command to the callback.
 * send writes events from any thread under this object's lock.
 */
package com.garletia.weave.interpreted.debugger.server.tcp

import java.io.{EOFException, ObjectInputFilter, ObjectInputStream, ObjectOutputStream}
import java.net.{InetAddress, ServerSocket, Socket, SocketException}

import com.garletia.weave.interpreted.debugger.server.ServerDebuggerProtocol
import com.garletia.weave.interpreted.debugger.server.command.DebuggerCommand
import com.garletia.weave.interpreted.debugger.server.event.DebuggerEvent

/**
 * Listens on a TCP port of the loopback address for one debugger client; commands and events
 * travel as serialized objects, and only the debugger's own classes are read from the client.
 */
class TcpServerDebuggerProtocol(port: Int) extends ServerDebuggerProtocol {
  private var serverSocket: ServerSocket = _
  @volatile private var client: Socket = _
  private var output: ObjectOutputStream = _

  override def start(onCommand: DebuggerCommand => Unit): Unit = {
    serverSocket = new ServerSocket(port, 1, InetAddress.getLoopbackAddress)
    val acceptor = new Thread() {
      override def run(): Unit = {
        try {
          client = serverSocket.accept()
          TcpServerDebuggerProtocol.this.synchronized {
            output = new ObjectOutputStream(client.getOutputStream)
            // The stream header is flushed before the input stream is built, because an
            // ObjectInputStream blocks reading the peer's header; if both ends waited, neither
            // would proceed.
            output.flush()
          }
          val input = new ObjectInputStream(client.getInputStream)
          // Admits classes in the debugger package and its subpackages and rejects every other
          // class.
          input.setObjectInputFilter(ObjectInputFilter.Config.createFilter("com.garletia.weave.interpreted.debugger.**;!*"))
          while (true) {
            onCommand(input.readObject().asInstanceOf[DebuggerCommand])
          }
        } catch {
          // A connection closed by the client or by disconnect ends the thread quietly.
          case _: EOFException | _: SocketException =>
        }
      }
    }
    // A daemon, so a thread still waiting for a client does not keep the JVM alive.
    acceptor.setDaemon(true)
    acceptor.start()
  }

  override def send(event: DebuggerEvent): Unit = synchronized {
    output.writeObject(event)
    output.flush()
  }

  override def disconnect(): Unit = {
    Option(client).foreach(_.close())
    Option(serverSocket).foreach(_.close())
  }
}

object TcpServerDebuggerProtocol {
  val DEFAULT_PORT = 6565

  def apply(port: Int = DEFAULT_PORT): TcpServerDebuggerProtocol = new TcpServerDebuggerProtocol(port)
}
