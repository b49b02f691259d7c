/*
 * Writes a script whose body multiplies a Boolean by a Number and runs the validator's main on it
 * with console output captured. It then checks the printed error, its position and a caret under
 * the offending expression.
 */
package com.garletia.weave.repl

import java.io.{ByteArrayOutputStream, File, PrintWriter}
import java.nio.file.Files

import org.scalatest.freespec.AnyFreeSpec
import org.scalatest.matchers.should.Matchers

class WeaveValidatorTest extends AnyFreeSpec with Matchers {

  "validating a script with a type error prints the error, its position and its line" in {
    val script = new File(Files.createTempDirectory("validator").toFile, "mapping.dwl")
    val writer = new PrintWriter(script)
    writer.write("%dw 1.0\n%output application/json\n---\n{\n  a: true * 2\n}\n")
    writer.close()
    val out = new ByteArrayOutputStream()
    Console.withOut(out) {
      WeaveValidator.main(Array(script.getPath))
    }
    val printed = out.toString
    printed should include("[Error] Invalid argument types 'Boolean, Number' for function '*'")
    printed should include("{5:6}:\n  a: true * 2\n     ^")
  }
}
