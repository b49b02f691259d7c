/*
 * Runs the mapping parser's phases on small scripts and checks several outcomes: where errors are
 * placed, that a failed phase stops later ones and throws from getResult, the types inferred for
 * expressions, and that generated code parses back to the same tree.
 */
package com.garletia.weave.parser.phase

import com.garletia.weave.codegen.CodeGenerator
import com.garletia.weave.parser.MappingParser
import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.parser.location.WeaveLocation
import com.garletia.weave.sdk.{ParsingContextFactory, WeaveResourceFactory}
import com.garletia.weave.ts.{ArrayType, NumberType}
import com.garletia.weave.utils.AstEmitter
import org.scalatest.freespec.AnyFreeSpec
import org.scalatest.matchers.should.Matchers

class PhasesTest extends AnyFreeSpec with Matchers {

  private def run[T](phase: CompilationPhase[ParsingContentInput, T], body: String): PhaseResult[T] = {
    MappingParser.parse(phase, WeaveResourceFactory.fromContent(s"%dw 1.0\n%output application/json\n---\n$body"),
      NameIdentifier("test"), ParsingContextFactory.createMappingParsingContext())
  }

  /**
   * Finds the graph node of the root tree node and its inferred type, or None when either is
   * missing.
   */
  private def rootType(result: PhaseResult[TypeCheckingResult[AstNode]]) = {
    result.getResult().dataGraph.findNode(result.getResult().astNode).flatMap(_.resultType())
  }

  "a syntax error fails the parsing phase with its position" in {
    val result = run(MappingParser.parsingPhase(), "{ a: 1 + }")
    result.hasResult() shouldBe false
    result.errorMessages.head._1.startPosition.line shouldBe 4
    // On "{ a: 1 + }", column 10 is the "}" where the right operand was expected.
    result.errorMessages.head._1.startPosition.column shouldBe 10
  }

  "a reference no scope declares is an error and no later phase runs" in {
    val result = run(MappingParser.typeCheckPhase(), "{ a: foo }")
    result.hasResult() shouldBe false
    // Only the scope error appears, because type checking does not run after the scope phase
    // fails.
    result.errorMessages.map(_._2.message) shouldBe Seq("Unable to resolve reference of foo.")
  }

  "a type with a schema types the coercion, and a failed phase throws at its first error" in {
    rootType(run(MappingParser.typeCheckPhase(), "3.14 as String {format: \"0.00\"}")).isDefined shouldBe true
    val error = the[CompilationException] thrownBy run(MappingParser.typeCheckPhase(), "{ a: foo }").getResult()
    // On "{ a: foo }", column 6 is where "foo" begins, and the exception is located at that first
    // error.
    error.location().asInstanceOf[WeaveLocation].startPosition.column shouldBe 6
  }

  "an operand of the wrong type is a type error at the operation" in {
    val result = run(MappingParser.typeCheckPhase(), "true * 2")
    result.errorMessages.head._2.message should startWith("Invalid argument types 'Boolean, Number' for function '*'")
    result.errorMessages.head._1.startPosition.column shouldBe 1
    // The type error leaves the operation untyped, so the root has no result type even though the
    // phase still gives a result.
    rootType(result) shouldBe None
  }

  "an sdk operator is typed by its extension, its implicit function included" in {
    val result = run(MappingParser.typeCheckPhase(), "([1, 2] map $ + 1) ++ [sizeOf \"abc\"]")
    result.hasErrors() shouldBe false
    // The map yields numbers and sizeOf gives a number, so the concatenation types as an array of
    // numbers.
    rootType(result) shouldBe Some(ArrayType(NumberType()))
    run(MappingParser.typeCheckPhase(), "upper [1]").errorMessages.head._2.message should startWith("Invalid argument types 'Array(Number)' for function 'upper'")
  }

  "a mapping printed back as source parses to the same tree" in {
    val emitter = AstEmitter(printLocation = false)
    val first = run(MappingParser.parsingPhase(), "{\n  a: [1, 2] map $ + 1,\n  (upper \"b\"): \"x\" when true otherwise null\n}").getResult().astNode
    val code = CodeGenerator.generate(first)
    val second = MappingParser.parse(MappingParser.parsingPhase(), code, ParsingContextFactory.createMappingParsingContext()).getResult().astNode
    // The printouts are compared without locations, so the generated code may be laid out
    // differently from the original.
    emitter.print(second) shouldBe emitter.print(first)
  }
}
