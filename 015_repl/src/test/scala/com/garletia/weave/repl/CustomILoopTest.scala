/*
 * Drives the REPL loop one command at a time with console output captured. It defines a JSON file
 * as input in0, chooses JSON output, then runs two expressions against that input. ANSI color
 * codes are stripped before the printed text is checked.
 */
package com.garletia.weave.repl

import java.io.{ByteArrayOutputStream, File}
import java.nio.file.Files

import org.scalatest.freespec.AnyFreeSpec
import org.scalatest.matchers.should.Matchers

class CustomILoopTest extends AnyFreeSpec with Matchers {

  "typed lines run against the defined input, again on a later line, and print in the chosen output" in {
    val data = new File(Files.createTempDirectory("repl").toFile, "data.json")
    Files.write(data.toPath, """{"name": "Ana", "items": [1, 2]}""".getBytes("UTF-8"))
    val out = new ByteArrayOutputStream()
    Console.withOut(out) {
      val loop = new CustomILoop()
      loop.command(s":input ${data.getPath}")
      loop.command(":output json")
      loop.command("in0.items map $ * 2")
      loop.command("in0.name")
    }
    val printed = out.toString("UTF-8").replaceAll("\u001b\\[[0-9;]*m", "")
    printed should include("Input in0 defined.")
    // The doubled items 1 and 2 are printed as indented JSON, while the name check below shows
    // that in0 is still defined for a later line.
    printed should include("[\n  2,\n  4\n]")
    printed should include("\"Ana\"")
  }
}
