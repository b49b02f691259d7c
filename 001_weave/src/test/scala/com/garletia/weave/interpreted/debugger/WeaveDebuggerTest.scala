/*
 * Starts WeaveRunner with -debug on a daemon thread and drives its debugger over a loopback TCP
 * socket, writing serialized command objects and reading back serialized events. The first test
 * registers a breakpoint, starts the run, and resumes at each frame event until the stream ends.
 * It then checks the value of `$` recorded at each stop and the JSON the script wrote. The second
 * test checks that a script failing at run time closes the stream and lets the runner thread
 * finish. Each batch of commands is flushed, because ObjectOutputStream buffers what it writes.
 */
package com.garletia.weave.interpreted.debugger

import java.io.{EOFException, File, ObjectInputStream, ObjectOutputStream}
import java.net.{ConnectException, InetAddress, Socket}
import java.nio.file.{Files, Paths}

import com.garletia.weave.WeaveRunner
import com.garletia.weave.interpreted.debugger.server.command.{AddBreakpointCommand, ResumeCommand, StartCommand}
import com.garletia.weave.interpreted.debugger.server.event.{BreakpointAddedEvent, OnFrameEvent}
import com.garletia.weave.interpreted.debugger.server.tcp.TcpServerDebuggerProtocol
import org.scalatest.freespec.AnyFreeSpec
import org.scalatest.matchers.should.Matchers

class WeaveDebuggerTest extends AnyFreeSpec with Matchers {

  /**
   * Creates a temp file whose name ends with the given suffix, writes the content as UTF-8 and
   * returns its path; the file is deleted when the JVM exits.
   */
  private def file(name: String, content: String): String = {
    val f = File.createTempFile("debug", name)
    f.deleteOnExit()
    Files.write(f.toPath, content.getBytes("UTF-8"))
    f.getPath
  }

  private def connect(retries: Int): Socket =
    try new Socket(InetAddress.getLoopbackAddress, TcpServerDebuggerProtocol.DEFAULT_PORT) catch {
      // Retries only while retries is above zero, sleeping 100 ms between tries, so connect(100)
      // waits about 10 s for the server; after that the ConnectException propagates.
      case _: ConnectException if retries > 0 => Thread.sleep(100); connect(retries - 1)
    }

  /**
   * Starts WeaveRunner with these arguments and -debug on a thread, and connects to its debugger.
   */
  private def debugged(args: String*): (Thread, ObjectOutputStream, ObjectInputStream) = {
    val runner = new Thread() {
      override def run(): Unit = WeaveRunner.main(("-debug" +: args).toArray)
    }
    // A daemon thread cannot keep the JVM alive if the runner stays blocked waiting on the
    // debugger.
    runner.setDaemon(true)
    runner.start()
    val socket = connect(100)
    // A read that waits more than 10 s throws SocketTimeoutException instead of hanging; the
    // output stream is built before the input stream, whose constructor blocks until the server's
    // stream header arrives.
    socket.setSoTimeout(10000)
    (runner, new ObjectOutputStream(socket.getOutputStream), new ObjectInputStream(socket.getInputStream))
  }

  "WeaveRunner -debug stops on a breakpoint, sends the frame's values and writes the result once resumed" in {
    val json = file(".json", """{"items": [{"n": 1}, {"n": 2}]}""")
    val script = file(".dwl",
      """%dw 1.0
        |%input payload application/json
        |%output application/json
        |---
        |payload.items map {
        |  v: $.n + 10
        |}""".stripMargin)
    val output = file(".out", "")
    val (runner, out, in) = debugged("-output", output, "-input", "payload", json, script)
    // The breakpoint is sent before StartCommand, so the first event read back is its
    // acknowledgement.
    out.writeObject(AddBreakpointCommand(WeaveBreakpoint(6)))
    out.writeObject(StartCommand())
    out.flush()
    in.readObject() shouldBe BreakpointAddedEvent(WeaveBreakpoint(6))
    var stops = Seq[String]()
    try {
      while (true) {
        // Any event other than OnFrameEvent fails the test with a MatchError; the loop ends only
        // when the server closes the stream (EOFException).
        val OnFrameEvent(frames, position) = in.readObject()
        position.line shouldBe 6
        // Records the `$` value of the innermost frame at each stop.
        stops :+= frames.head.values("$").toString
        out.writeObject(ResumeCommand())
        out.flush()
      }
    } catch {
      case _: EOFException =>
    }
    runner.join(10000)
    // One stop per item: n = 1, then n = 2.
    stops shouldBe Seq("{n @(): 1 Number} Object", "{n @(): 2 Number} Object")
    // Whitespace is stripped so the writer's formatting does not matter; 1 + 10 = 11 and 2 + 10 =
    // 12.
    new String(Files.readAllBytes(Paths.get(output)), "UTF-8").replaceAll("\\s", "") shouldBe """[{"v":11},{"v":12}]"""
  }

  "WeaveRunner -debug disconnects the debugger and ends when the script fails" in {
    // Coercing "a" to Number makes the script fail once it runs.
    val (runner, out, in) = debugged("-output", file(".out", ""), file(".dwl", "%dw 1.0\n%output application/json\n---\n{ v: \"a\" as Number }"))
    out.writeObject(StartCommand())
    out.flush()
    // No event arrives before the stream closes.
    an[EOFException] should be thrownBy in.readObject()
    runner.join(10000)
    runner.isAlive shouldBe false
  }
}
