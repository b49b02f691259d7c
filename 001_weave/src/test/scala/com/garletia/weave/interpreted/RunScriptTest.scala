package com.garletia.weave.interpreted

import java.io.ByteArrayOutputStream

import com.garletia.weave.interpreted.profiler.{HotspotListener, NodeStatistics}
import com.garletia.weave.runtime.{ExecutableWeave, ExecutableWeaveHelper, WeaveCompiler}
import org.scalatest.freespec.AnyFreeSpec
import org.scalatest.matchers.should.Matchers

class RunScriptTest extends AnyFreeSpec with Matchers {

  private def compile(script: String): ExecutableWeave = WeaveCompiler.compile(script).getResult.executable

  "a script runs end to end: input read by its %input format, result written in its %output format" in {
    val executable = compile(
      """%dw 1.0
        |%input payload application/json
        |%output application/json
        |---
        |payload.items map { name: $.name, total: $.price * 2 }""".stripMargin)
    val out = new ByteArrayOutputStream()
    val readers = ExecutableWeaveHelper.buildReaders(executable, Map("payload" -> """{"items": [{"name": "a", "price": 1}, {"name": "b", "price": 3}]}"""))
    executable.write(ExecutableWeaveHelper.buildWriter(executable, out), readers)
    out.toString("UTF-8").replaceAll("\\s", "") shouldBe """[{"name":"a","total":2},{"name":"b","total":6}]"""
  }

  "a syntax error is reported with its line instead of a result" in {
    val result = WeaveCompiler.compile("%dw 1.0\n%output application/json\n---\n{ a: }")
    result.hasErrors shouldBe true
    result.errorMessages.head._1.startPosition.line shouldBe 4
  }

  "a hotspot listener added to the executable collects the time of every node run" in {
    val executable = compile("%dw 1.0\n%output application/json\n---\n[1, 2, 3] map $ + 1").asInstanceOf[InterpretedExecutableWeave]
    val listener = new HotspotListener()
    executable.addExecutionListener(listener)
    executable.write(ExecutableWeaveHelper.buildWriter(executable, new ByteArrayOutputStream()))

    def all(statistics: NodeStatistics): Seq[NodeStatistics] = statistics +: statistics.children.flatMap(all)
    listener.result.node shouldBe executable.executableDocument
    listener.result.executionCount shouldBe 1
    all(listener.result).map(_.executionCount).max shouldBe 3
  }
}
