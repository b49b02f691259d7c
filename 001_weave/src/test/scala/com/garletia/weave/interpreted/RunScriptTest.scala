/*
 * Runs scripts end to end: through WeaveRunner's command line with real files, and through the
 * compiler with in-memory output. It checks reading and writing JSON, XML and CSV and how errors
 * are reported. It also covers how $ and $$ bind, reduce defaults, descendants and regex groups,
 * the profiler listener, and type checking of sdk operators. The run helper compiles a JSON-output
 * script and strips whitespace from the result.
 */
package com.garletia.weave.interpreted

import java.io.{ByteArrayOutputStream, File}
import java.nio.file.{Files, Paths}

import com.garletia.weave.WeaveRunner
import com.garletia.weave.interpreted.profiler.{HotspotListener, NodeStatistics}
import com.garletia.weave.parser.phase.CompilationException
import com.garletia.weave.runtime.{ExecutableWeave, ExecutableWeaveHelper, WeaveCompiler}
import org.scalatest.freespec.AnyFreeSpec
import org.scalatest.matchers.should.Matchers

class RunScriptTest extends AnyFreeSpec with Matchers {

  private def compile(script: String): ExecutableWeave = WeaveCompiler.compile(script).getResult.executable

  /**
   * Temporary files stand in for the runner's path arguments and are deleted when the JVM exits.
   */
  private def file(name: String, content: String): String = {
    val f = File.createTempFile("run", name)
    f.deleteOnExit()
    Files.write(f.toPath, content.getBytes("UTF-8"))
    f.getPath
  }

  /**
   * Runs WeaveRunner as the command line does; gives what it printed and what it wrote to -output.
   */
  private def runner(args: String*): (String, String) = {
    // The output file starts empty so that a failed run leaves "" to compare.
    val output = file(".out", "")
    val printed = new ByteArrayOutputStream()
    // Console output is captured, which is where the runner prints its errors.
    Console.withOut(printed)(WeaveRunner.main((Seq("-output", output) ++ args).toArray))
    (printed.toString("UTF-8"), new String(Files.readAllBytes(Paths.get(output)), "UTF-8"))
  }

  "WeaveRunner reads each input in the format its %input names and writes the result in the %output format" in {
    val json = file(".json", """{"orders": [{"id": 1, "item": "apple", "price": 2.5, "qty": 2}, {"id": 2, "item": "pear", "price": 1, "qty": 3}]}""")
    val toXml = file(".dwl",
      """%dw 1.0
        |%input payload application/json
        |%output application/xml
        |---
        |orders: { (payload.orders filter $.qty > 2 map order @(id: $.id): { item: upper $.item, total: $.price * $.qty }) }""".stripMargin)
    // Only orders with qty above 2 remain, so pear with id 2 and total 1 * 3.
    runner("-input", "payload", json, toXml)._2.replaceAll(">\\s+<", "><") should endWith(
      """<orders><order id="2"><item>PEAR</item><total>3</total></order></orders>""")

    val csv = file(".csv", "name,city\nAnn,Paris\nBob,Rome\n")
    val fromCsv = file(".dwl", "%dw 1.0\n%input payload application/csv\n%output application/json\n%var names = payload map upper $.name\n---\n{ names: names, count: sizeOf names }")
    // CSV rows become objects keyed by the header, so $.name reads each row's name.
    runner("-input", "payload", csv, fromCsv)._2.replaceAll("\\s", "") shouldBe """{"names":["ANN","BOB"],"count":2}"""

    val xml = file(".xml", """<catalog><book id="b1"><title>A</title></book><book id="b2"><title>B</title></book></catalog>""")
    val fromXml = file(".dwl", "%dw 1.0\n%input payload application/xml\n%output application/json\n---\n{ first: payload.catalog.book.@id, titles: payload.catalog.*book map $.title }")
    // A plain selector on repeated elements gives the first book's id, while *book gives every
    // book.
    runner("-input", "payload", xml, fromXml)._2.replaceAll("\\s", "") shouldBe """{"first":"b1","titles":["A","B"]}"""
  }

  "WeaveRunner prints a syntax error with its position and the number of errors" in {
    val (printed, written) = runner(file(".dwl", "%dw 1.0\n%output application/json\n---\n{ a: }"))
    printed should include("[Error] ")
    printed should include("{4:6}")
    printed should include("1 Errors where found.")
    // Nothing reaches the output file when compilation fails.
    written shouldBe ""
  }

  /**
   * The header parameter lets a case add declarations ahead of the "---" separator.
   */
  private def run(body: String, header: String = ""): String = {
    val executable = compile("%dw 1.0\n%output application/json\n" + header + "---\n" + body)
    val out = new ByteArrayOutputStream()
    executable.write(ExecutableWeaveHelper.buildWriter(executable, out))
    out.toString("UTF-8").replaceAll("\\s", "")
  }

  "$ and $$ belong to the function passed to the operator that takes a function on its right" in {
    run("""[1, 2, 3] map ("x" ++ $)""") shouldBe """["x1","x2","x3"]"""
    // $$ is the index in map, so "a" ++ 0 gives "a0".
    run("""["a", "b"] map ($ ++ $$)""") shouldBe """["a0","b1"]"""
    run("""["a", "b"] map ((upper $) ++ $)""") shouldBe """["Aa","Bb"]"""
    // In mapObject, $$ is the key and $ is the value.
    run("""{a: 1} mapObject { ("k" ++ $$): $ }""") shouldBe """{"ka":1}"""
    // The inner map's $ belongs to the inner function, not the outer one.
    run("""[{items: [{n: 1}, {n: 2}]}] map ($.items map $.n)""") shouldBe "[[1,2]]"
  }

  "groupBy and orderBy give back whole the elements they pass to their function" in {
    // Groups appear in the order the expected string fixes, with "b" first, and each holds the
    // whole elements.
    run("""[{k: "a"}, {k: "b"}, {k: "a", n: 1}] groupBy $.k""") shouldBe """{"b":[{"k":"b"}],"a":[{"k":"a"},{"k":"a","n":1}]}"""
    run("""[{v: 2}, {v: 1}] orderBy $.v""") shouldBe """[{"v":1},{"v":2}]"""
    run("""{a: {x: 2}, b: {x: 1}} orderBy $.x""") shouldBe """{"b":{"x":1},"a":{"x":2}}"""
  }

  "a trait tests a value with is and picks a match case" in {
    // 2.5 is not odd, because it is not an integer.
    run("""[2 is :even, 3 is :even, "" is :empty, 2.5 is :odd, 3 is :odd]""") shouldBe "[true,false,true,false,true]"
    run("""[1, 2.5] map ($ match { :integer -> "i", default -> "d" })""") shouldBe """["i","d"]"""
  }

  "a trait pattern's name is bound in its body" in {
    run("4 match { x is :even -> x + 1, default -> 0 }") shouldBe "5"
    // 5 fails :even, so the second case binds y and gives 50.
    run("5 match { x is :even -> x + 1, y is :odd -> y * 10, default -> 0 }") shouldBe "50"
    run("4 match { x is Number -> x + 1, default -> 0 }") shouldBe "5"
    run("""2 match { x is :even -> "e", default -> "o" }""") shouldBe "\"e\""
  }

  "a function's parameter defaults start reduce's accumulator and fill the leading arguments when the first has one" in {
    // acc starts at its default of 10, so 10 + 1 + 2 = 13.
    run("[1, 2] reduce ((v, acc = 10) -> acc + v)") shouldBe "13"
    // An empty array gives the accumulator's default.
    run("[] reduce ((item, acc = 0) -> acc + item)") shouldBe "0"
    run("[1, [2]] reduce ((v, acc = []) -> acc ++ [v])") shouldBe "[1,[2]]"
    run("[1, 2, 3] reduce $ + $$") shouldBe "6"
    // f(2) fills b, because a has a default, giving 1 * 10 + 2; g(3) takes b's default, giving 35.
    run("{ f: f(2), g: g(3) }", "%function f(a = 1, b) a * 10 + b\n%function g(a, b = 5) a * 10 + b\n") shouldBe """{"f":12,"g":35}"""
  }

  "the descendants selector walks a value the script computes" in {
    run("""([{id: 1}, {id: 2}] map { id: $.id })..id""") shouldBe "[1,2]"
    run("{a: {b: {c: 1}}, d: {c: 2}}..c") shouldBe "[1,2]"
    // With no name, every descendant is listed depth first, each object before its contents.
    run("{a: {b: {c: 1}}, d: {c: 2}}..") shouldBe """[{"b":{"c":1}},{"c":1},1,{"c":2},2]"""
  }

  "orderBy gives its function each element's own index, and a regex group that takes no part in the match is empty" in {
    // The key negates the index, so the last element sorts first.
    run("[10, 20, 30] orderBy -$$") shouldBe "[30,20,10]"
    // Group 1 does not take part, so $[1] is "" and "b" becomes "!".
    run(""""abc" replace /(x)?b/ with ($[1] ++ "!")""") shouldBe "\"a!c\""
    run(""""abc" scan /(x)?b/""") shouldBe """[["b",""]]"""
  }

  "a hotspot listener added to the executable collects the time of every node run" in {
    // The cast assumes the compiler returns an interpreted executable, which has
    // addExecutionListener.
    val executable = compile("%dw 1.0\n%output application/json\n---\n[1, 2, 3] map $ + 1").asInstanceOf[InterpretedExecutableWeave]
    val listener = new HotspotListener()
    executable.addExecutionListener(listener)
    executable.write(ExecutableWeaveHelper.buildWriter(executable, new ByteArrayOutputStream()))

    // Flattens the statistics tree to find the most-run node.
    def all(statistics: NodeStatistics): Seq[NodeStatistics] = statistics +: statistics.children.flatMap(all)
    listener.result.node shouldBe executable.executableDocument
    // The document root runs once per write.
    listener.result.executionCount shouldBe 1
    // The map body runs once for each of the three elements.
    all(listener.result).map(_.executionCount).max shouldBe 3
  }

  "the sdk's operators type their results by their operands and functions, so valid scripts pass the type check" in {
    // The dynamic-key object inside parentheses is spread into the enclosing object.
    run("""{ ([1,2] map { ("k" ++ $): $ }) }""") shouldBe """{"k1":1,"k2":2}"""
    // Objects have no ordering when run, so this one is only compiled: its type check passes.
    compile("%dw 1.0\n%output application/json\n---\n{ ([{a: 1}, {b: 2}] orderBy $) }")
    run("""{ ({a: 1} pluck { ($$): $ }) }""") shouldBe """{"a":1}"""
    run("""{ ([{a: 1}] ++ [{b: 2}]) }""") shouldBe """{"a":1,"b":2}"""
    run("""{ (flatten [[{a: 1}], [{b: 2}]]) }""") shouldBe """{"a":1,"b":2}"""
    // max types as Number, so adding 1 passes the type check.
    run("""(max [1,2]) + 1""") shouldBe "3"
    run("""([1,2] reduce ($ + $$)) + 1""") shouldBe "4"
    run("""upper ("a,b" splitBy ",")[0]""") shouldBe "\"A\""
    // A function that does not type check with its elements' types is left unchecked, as before;
    // a function called directly is still checked.
    run("""[{a: 1}, null] map $.a""") shouldBe "[1,null]"
    // A direct call with null fails the check that a field access needs.
    WeaveCompiler.compile("%dw 1.0\n%function f(x) x.a\n%output application/json\n---\nf(null)").hasErrors() shouldBe true
  }

  "a local date-time literal and a filter selector are typed as what they give, and a type that refers to itself is reported" in {
    // A typed LocalDateTime var is written as an ISO string.
    run("d", "%var d: LocalDateTime = |2020-01-01T10:00:00|\n") shouldBe "\"2020-01-01T10:00:00\""
    // The filter keeps 2 and 3, and map adds 1 to each.
    run("[1, 2, 3][?($ > 1)] map $ + 1") shouldBe "[3,4]"
    (the[CompilationException] thrownBy run("upper ({ next: {} } as t)", "%type t = Object((next ?: t))\n")).getMessage should include("Invalid argument types")
  }
}
