package com.garletia.weave.compiled

import java.io.ByteArrayOutputStream

import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.runtime.{ExecutableWeave, ExecutableWeaveHelper, WeaveCompiler}
import com.garletia.weave.sdk.{ParsingContextFactory, WeaveResourceFactory}
import org.scalatest.freespec.AnyFreeSpec
import org.scalatest.matchers.should.Matchers

class CompiledMappingTest extends AnyFreeSpec with Matchers {

  private def run(executable: ExecutableWeave, json: String): String = {
    val out = new ByteArrayOutputStream()
    val readers = ExecutableWeaveHelper.buildReaders(executable, Map("payload" -> json))
    executable.write(ExecutableWeaveHelper.buildWriter(executable, out), readers)
    out.toString("UTF-8")
  }

  private def compiled(name: String, script: String) = {
    val ctx = ParsingContextFactory.createMappingParsingContext()
    (InternalWeaveCompiler.compileMapping(WeaveResourceFactory.fromContent(script), NameIdentifier(name), ctx), ctx)
  }

  "a mapping compiled to Java writes what the interpreter writes" in {
    val script =
      """%dw 1.0
        |%input payload application/json
        |%output application/json
        |%function total(o) o.price * o.qty
        |---
        |{ items: payload.orders filter $.qty > 1 map { name: upper $.item, total: total($) } }""".stripMargin
    val json = """{"orders": [{"item": "apple", "price": 2.5, "qty": 2}, {"item": "pear", "price": 1, "qty": 1}]}"""
    val (result, ctx) = compiled("Orders", script)
    run(result.getResult.executable, json) shouldBe run(WeaveCompiler.compile(script).getResult.executable, json)
  }
}
