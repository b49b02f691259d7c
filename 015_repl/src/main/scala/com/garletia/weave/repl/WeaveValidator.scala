/*
 * Type-checks one Weave file named by the last argument, prints every error and warning with its
 * position and source excerpt, then prints the inferred type of the root node. Flags placed before
 * the path set a debug level. At level 1 or higher, the type graph is written as a DOT file in a
 * debug folder next to the source and rendered to PNG by the external dot program.
 */
package com.garletia.weave.repl

import java.io.{File, PrintWriter}

import com.garletia.weave.parser.MappingParser
import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.sdk.ParsingContextFactory
import com.garletia.weave.sdk.WeaveResourceFactory
import com.garletia.weave.ts.TypeGraph
import com.garletia.weave.utils.DataGraphDotEmitter

object WeaveValidator extends App {

  /**
   * 0 means off, -debug gives 1 and -debugFull gives 2, but only the check debug >= 1 reads it.
   */
  var debug = 0
  if (args.isEmpty) {
    println("weavec -debug | -debugFull <filePath>")
    System.exit(-1);
  } else {
    // The last argument is always taken as the path, so a lone "-debug" is treated as a file name.
    val configArgs = args.slice(0, args.length - 1)
    configArgs.foreach { s =>
      s match {
        case "-debug" => debug = 1
        case "-debugFull" => debug = 2
        case _ => {
          println(s"Invalid argument ${s}")
          println("weavec -debug | -debugFull <filePath>")
          System.exit(-1)
        }
      }
    }
  }

  private val weaveFile: File = new File(args.last)
  private val debugFolder: File = new File(weaveFile.getAbsoluteFile.getParent + "/debug")
  /**
   * Drops the last four characters, e.g. "abcd.xyz" becomes "abcd". A name shorter than four
   * characters makes substring throw.
   */
  private val name = weaveFile.getName.substring(0,weaveFile.getName.length-4)
  var count = 0
  private val checkPhase = MappingParser.typeCheckPhase

  private val result = MappingParser.parse(checkPhase, WeaveResourceFactory.fromFile(weaveFile),
    new NameIdentifier(weaveFile.getName), ParsingContextFactory.createMappingParsingContext)

  //error messages
  result.errorMessages.foreach(message => {
    // The first tuple element holds the location and the second holds the message. The escape code
    // resets the foreground colour.
    println(Console.RED + s"[Error] ${message._2.message}." + "\u001b[39m" +
      s" {${message._1.startPosition.line}:${message._1.startPosition.column}}:\n${message._1.locationString}")
  })

  //warning messages
  result.warningMessages.foreach(message => {
    println(Console.YELLOW + s"[Warning] ${message._2.message}." + "\u001b[39m" +
      s" {${message._1.startPosition.line} : ${message._1.startPosition.column}}:\n${message._1.locationString}")
  })

  if (result.hasResult) {
    println("-------------------------------------------------------")
    println("-                  Return Type                        -")
    println("-------------------------------------------------------")
    val typeCheckResult = result.getResult()
    typeCheckResult.dataGraph.findNode(typeCheckResult.astNode) match {
      case Some(x) => x.resultType match {
        case Some(x) => println(Console.BLUE + x + "\u001b[39m")
        case None => println(Console.RED + "Unable to infer return type" + "\u001b[39m")
      }
      // With no graph node for the root, only the header is printed.
      case None =>
    }
    if (debug >= 1) {
      generateDot(typeCheckResult.dataGraph,name)
    }
  }

  /**
   * Overwrites earlier outputs of the same name and returns the exit code of dot. It throws if dot
   * cannot be started.
   */
  def generateDot(dataGraph: TypeGraph, name: String): Int = {
    debugFolder.mkdirs()
    val graph: String = DataGraphDotEmitter.print(dataGraph)
    val dotFile: File = new File(debugFolder, s"$name.dot")
    val pw = new PrintWriter(dotFile)
    pw.write(graph)
    pw.close
    val builder: ProcessBuilder = new ProcessBuilder("dot", "-Tpng", dotFile.getAbsolutePath)
    val imgFolder = new File(debugFolder,"img")
    imgFolder.mkdir()
    builder.redirectOutput(new File(imgFolder, s"$name.png"))
    val start: Process = builder.start()
    start.waitFor()
  }

}
