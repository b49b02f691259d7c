/*
 * Compiles the weave script named by the last command-line argument, prints its compile errors and
 * warnings, and runs it with named input files, writing to standard output or a chosen file. The
 * option arguments are parsed first into the shared mutable fields output, inputs and debug. Those
 * fields are then read when the writer and readers are built. With -debug, the run is held back
 * until a TCP debugger session starts. It then executes on its own thread while the main thread
 * waits on a latch that is released after the debugger is disconnected.
 */
package com.garletia.weave

import java.io.{File, FileOutputStream, OutputStream}
import java.util.concurrent.CountDownLatch

import com.garletia.weave.interpreted.InterpretedExecutableWeave
import com.garletia.weave.interpreted.debugger.server.DefaultWeaveDebuggingSession
import com.garletia.weave.interpreted.debugger.server.tcp.TcpServerDebuggerProtocol
import com.garletia.weave.interpreted.listener.SessionListener
import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.runtime.{ExecutableWeaveHelper, WeaveCompiler}
import com.garletia.weave.sdk.ParsingContextFactory.createMappingParsingContext
import com.garletia.weave.sdk.WeaveResourceFactory._

object WeaveRunner extends App {

  /**
   * Replaced by each -output flag, so the last one given wins.
   */
  var output : OutputStream = System.out
  /**
   * Kept in argument order and turned into a Map before execution, so a repeated input name
   * resolves to the later file.
   */
  var inputs : Seq[(String, File)] = Seq()
  var debug = false

  def main() : Unit = {
    if(args.isEmpty) {
      System.err.println("Data Weave File was not specified.")
      usage()
    } else {
      val file = new File(args.last)
      if(!file.exists()) {
        System.err.println(s"Data Weave File does not exists ${file.getAbsolutePath}.")
        usage()
        return
      } else {
        // Everything except the final argument is treated as options, because the final argument
        // is always the script path.
        val args1 : Seq[String] = args.slice(0, args.length-1)
        var index = 0
        while(index < args1.length) {
          args1(index) match {
            case "-input" =>
              // A -input flag needs a name and a path after it: with args1 = [-input, a, f.json],
              // index 0 passes because 2 < 3.
              if(index + 2 >= args1.length) {
                System.err.println("Invalid amount of arguments on input.")
                usage()
                return
              }
              val input = new File(args1(index + 2))
              val inputName = args1(index + 1)
              if(!input.exists()) {
                System.err.println(s"Input file $inputName ${input.getAbsolutePath}.")
                usage()
                return
              }
              inputs :+= (inputName, input)
              // Together with the shared increment at the end of the loop, this skips the flag and
              // both of its operands.
              index = index + 2
            case "-output" =>
              if(index + 1 >= args1.length) {
                System.err.println("Invalid amount of arguments on output.")
                usage()
                return
              }
              output = new FileOutputStream(new File(args1(index + 1)))
              index = index + 1
            case "-debug" =>
              debug = true
            case anythingElse =>
              System.err.println(s"Invalid argument $anythingElse.")
              usage()
              return
          }
          index = index + 1
        }
      }

      val result = WeaveCompiler.compile(fromFile(file), NameIdentifier(file.getName), createMappingParsingContext())
      result.errorMessages.foreach(message => {
        println(s"[Error] ${message._2.message}. {${message._1.startPosition.line}:${message._1.startPosition.column}}:\n${message._1.locationString}")
      })

      result.warningMessages.foreach(message => {
        println(s"[Warning] ${message._2.message}. {${message._1.startPosition.line}:${message._1.startPosition.column}}:\n${message._1.locationString}")
      })

      // Execution is skipped both on errors and on an empty result, so an empty result reports "0
      // Errors".
      if(result.hasErrors || result.isEmpty) {
        println(s"${result.errorMessages.size} Errors where found.")
      } else {
        val engine = result.getResult.executable
        if(debug) {
          //Wait until debugger client is connected for proceeding with the actual execution
          val latch = new CountDownLatch(1)
          val protocol = TcpServerDebuggerProtocol()
          // The cast throws ClassCastException if the compiled executable is not the interpreted
          // kind.
          val debuggingSession : DefaultWeaveDebuggingSession = engine.asInstanceOf[InterpretedExecutableWeave].debug(protocol)
          debuggingSession.addSessionListener(new SessionListener {
            // The script runs only once the debugging session is initialized, on a new thread
            // rather than inside this callback.
            override def onSessionInitialized(): Unit = {
              new Thread() {
                override def run(): Unit = {
                  try {
                    engine.write(ExecutableWeaveHelper.buildWriter(engine, output), ExecutableWeaveHelper.buildReaders(engine, inputs.toMap))
                  } finally {
                    // The nested finally counts the latch down even if disconnect throws, so the
                    // main thread cannot stay blocked at await.
                    try {
                      protocol.disconnect()
                    } finally {
                      latch.countDown()
                    }
                  }
                }
              }.start()
            }
          })
          println(s"Waiting for debugger client to connect.")

          // The main thread stays here until the debug run finishes and the latch reaches zero.
          latch.await()
        } else {
          engine.write(ExecutableWeaveHelper.buildWriter(engine, output), ExecutableWeaveHelper.buildReaders(engine, inputs.toMap))
        }
      }
    }
  }

  def usage() = {
    println("weave [-input <name> <value>]* [-debug]? [-output <path>]? <weave file path>")
  }

  // Because the object extends App, this call runs at startup with args already populated.
  main()
}
