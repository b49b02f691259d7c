package com.garletia.weave.interpreted.debugger.server.tcp

import java.net.{ServerSocket, Socket}

import com.garletia.weave.interpreted.debugger.server.ServerDebuggerProtocol

/**
 * Listens on a TCP port for one debugger client.
 */
class TcpServerDebuggerProtocol(port: Int) extends ServerDebuggerProtocol {
  private var serverSocket: ServerSocket = _
  @volatile private var client: Socket = _

  override def start(onConnected: () => Unit): Unit = {
    serverSocket = new ServerSocket(port)
    val acceptor = new Thread() {
      override def run(): Unit = {
        client = serverSocket.accept()
        onConnected()
      }
    }
    acceptor.setDaemon(true)
    acceptor.start()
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
