/*
 * Checks that mappings compiled to Java bytecode by InternalWeaveCompiler produce the same output
 * as the interpreter. Every case writes its payload to a temporary JSON file. The file is read
 * back through ExecutableWeaveHelper's readers and the result is written to an in-memory stream.
 * The output helper adds a fixed JSON header and a fixed payload, and strips whitespace so that
 * expected strings can be compact.
 */
package com.garletia.weave.compiled

import java.io.{ByteArrayOutputStream, File}
import java.nio.file.Files

import com.garletia.weave.model.DefaultEvaluationContext
import com.garletia.weave.model.values.Value
import com.garletia.weave.parser.ModuleParser
import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.runtime.{ExecutableWeave, ExecutableWeaveHelper, WeaveCompiler}
import com.garletia.weave.sdk.{ClassLoaderResourceProvider, ParsingContextFactory, WeaveResourceFactory}
import org.scalatest.freespec.AnyFreeSpec
import org.scalatest.matchers.should.Matchers

class CompiledMappingTest extends AnyFreeSpec with Matchers {

  /**
   * Runs the executable on the JSON read from a file, as the runner's -input gives it.
   */
  private def run(executable: ExecutableWeave, json: String): String = {
    // The readers take files rather than strings, so the payload goes through a real file that is
    // removed when the JVM exits.
    val input = File.createTempFile("payload", ".json")
    input.deleteOnExit()
    Files.write(input.toPath, json.getBytes("UTF-8"))
    val out = new ByteArrayOutputStream()
    // Binds the file to the input named "payload", which is the name each script's %input
    // declares.
    val readers = ExecutableWeaveHelper.buildReaders(executable, Map("payload" -> input))
    executable.write(ExecutableWeaveHelper.buildWriter(executable, out), readers)
    out.toString("UTF-8")
  }

  private def compiled(name: String, script: String) = {
    // The parsing context is returned with the result so that a test can read its message
    // collector after a failed compile.
    val ctx = ParsingContextFactory.createMappingParsingContext()
    (InternalWeaveCompiler.compileMapping(WeaveResourceFactory.fromContent(script), NameIdentifier(name), ctx), ctx)
  }

  /**
   * The compiled mapping's output on a small JSON payload, with whitespace dropped.
   */
  private def output(body: String): String = {
    val header = "%dw 1.0\n%input payload application/json\n%output application/json\n"
    // A body that has its own "---" already carries declarations after the header and is appended
    // as is; a plain body gets the separator added.
    val (result, _) = compiled("Paths", header + (if (body.contains("---")) body else "---\n" + body))
    // Every call sees n = 2 and xs = [10, 20, 30]; removing whitespace also removes it inside
    // strings, which is why "n is 2" is expected as "nis2".
    run(result.getResult.executable, """{"n": 2, "xs": [10, 20, 30]}""").replaceAll("\\s", "")
  }

  "a mapping compiled to Java writes what the interpreter writes" in {
    val script =
      """%dw 1.0
        |%input payload application/json
        |%output application/json
        |%var least = 1
        |%function total(o) o.price * o.qty
        |---
        |{
        |  items: payload.orders filter $.qty > least map {
        |    name: upper $.item,
        |    total: total($),
        |    size: $.qty match { n when n > 2 -> "large", default -> "small" }
        |  },
        |  first: [payload.orders[0].item, sizeOf payload.orders]
        |}""".stripMargin
    val json = """{"orders": [{"item": "apple", "price": 2.5, "qty": 2}, {"item": "pear", "price": 1, "qty": 1}, {"item": "fig", "price": 3, "qty": 4}]}"""
    val (result, _) = compiled("Orders", script)
    // The reference output comes from the interpreter compiling the same script, so the test pins
    // agreement rather than fixed text.
    run(result.getResult.executable, json) shouldBe run(WeaveCompiler.compile(script).getResult.executable, json)
  }

  "a mapping with a type error is reported as a compile error and generates no code" in {
    val (result, ctx) = compiled("Broken", "%dw 1.0\n%output application/json\n---\n{ a: true * 2 }")
    // A type error must stop generation, so there is no result.
    result.hasResult() shouldBe false
    // The first collected error is expected to be the invalid Boolean-times-Number multiplication.
    ctx.messageCollector.errorMessages.head._2.message should startWith("Invalid argument types 'Boolean, Number' for function '*'")
  }

  "generated operators" - {
    "compute, compare, select and fall back as the interpreter does" in {
      output("""{ sum: 1 + 2 * 3, neg: -(payload.n), not: not (payload.n > 1), both: payload.n > 1 and payload.n < 5,
               |  range: (1 to 3), second: payload.xs[1], tail: payload.xs[1 to 2], missing: payload.nothing default "none",
               |  has: payload.xs?, hasNot: payload.nothing?, text: "n is $(payload.n)", add: payload.xs + 4,
               |  fmt: 3.14159 as String {format: "0.00"} }""".stripMargin) shouldBe
        """{"sum":7,"neg":-2,"not":false,"both":true,"range":[1,2,3],"second":20,"tail":[20,30],"missing":"none","has":true,"hasNot":false,"text":"nis2","add":[10,20,30,4],"fmt":"3.14"}"""
    }

    "or and and leave their right side unevaluated when the left side decides" in {
      // The right sides divide an array, so the expected output can only come from the left side
      // alone deciding each result.
      output("{ a: true or (payload.xs / 2), b: false and (payload.xs / 2) }") shouldBe """{"a":true,"b":false}"""
    }

    "replace with, on a regex or a string" in {
      output("""{ r: ["APPLE", "PEAR"] map ($ replace /P/ with "p"), s: "a-b" replace "-" with "+" }""") shouldBe
        """{"r":["AppLE","pEAR"],"s":"a+b"}"""
    }
  }

  "a compiled module's vars run operators, defaults and selectors" in {
    // y is null, so default falls back to x, and x selects a from {a: 3}, giving 3.
    val parsed = ModuleParser.parse(ModuleParser.scopePhase(), "module m {\n%var x = {a: 1 + 2}.a\n%var y = null default x\n}", ClassLoaderResourceProvider)
    // get assumes the generated module class compiled; a failure would throw here rather than in
    // an assertion.
    val module = new WeaveToJavaCompiler(parsed.getResult.scope).compile("Vars", parsed.getResult.astNode, ParsingContextFactory.createModuleParsingContext().messageCollector).get
    // The module's instance is kept in a static field named by MODULE_REF, so it is made
    // accessible and read with a null receiver.
    val instance = module.getDeclaredField(WeaveToJavaCompiler.MODULE_REF)
    instance.setAccessible(true)
    // The field holds an unevaluated Value, and it is evaluated in a fresh default context.
    module.getField("y").get(instance.get(null)).asInstanceOf[Value[_]].evaluate(DefaultEvaluationContext()).toString shouldBe "3"
  }

  "a generated match may have only a default" in {
    output("""{ m: payload.n match { default -> "any" } }""") shouldBe """{"m":"any"}"""
  }

  "generated functions" - {
    "take defaults, typed parameters, lambdas and a when in their body" in {
      // scale(2) uses the default by = 10, giving 20; in the map the second lambda parameter is
      // the index, giving 10+0, 20+1 and 30+2.
      output("""%function scale(x: Number, by = 10) x * by
               |%function sign(x) "pos" when x > 0 otherwise "neg"
               |---
               |{ d: scale(2), t: scale(2, 3), l: payload.xs map ((x, i) -> x + i), w: [sign(1), sign(-1)] }""".stripMargin) shouldBe
        """{"d":20,"t":6,"l":[10,21,32],"w":["pos","neg"]}"""
    }
  }

  "generated using" - {
    "sees its own variables and the ones around it" in {
      // d is bound per element, so 10 gives d = 20 and then 20 + n (2) = 22; the body also reads
      // payload from outside the using.
      output("payload.xs map ((x) -> using (d = x * 2) { a: d + payload.n })") shouldBe """[{"a":22},{"a":42},{"a":62}]"""
    }
  }

  "generated pattern matching" - {
    "takes the first case that matches, reading the variables around it" in {
      // Cases run in order: "pear" fails the regex but is a String, 2 hits the literal, 9 > big,
      // and 3 passes every guard and falls to default.
      output("""%function kind(v, big) v match {
               |  /^a.*/ -> "a-word", String -> "text", 2 -> "two", n when n > big -> "big", default -> "other" }
               |---
               |[kind("apple", 5), kind("pear", 5), kind(2, 5), kind(9, 5), kind(3, 5)]""".stripMargin) shouldBe
        """["a-word","text","two","big","other"]"""
    }
  }
}
