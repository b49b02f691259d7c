/*
 * Exercises the debugging printers on one script that uses a type directive, a match with type,
 * predicate and default cases, typeOf and a coercion to the declared type. It covers the tree
 * printer, the type printer, the graph's dot output, and generated code that must parse back to
 * the same tree.
 */
package com.garletia.weave.utils

import com.garletia.weave.codegen.CodeGenerator
import com.garletia.weave.parser.MappingParser
import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.parser.phase.{CompilationPhase, ParsingContentInput, PhaseResult}
import com.garletia.weave.sdk.{ParsingContextFactory, WeaveResourceFactory}
import org.scalatest.freespec.AnyFreeSpec
import org.scalatest.matchers.should.Matchers

class TypeSystemToolsTest extends AnyFreeSpec with Matchers {

  /**
   * In field a, the ":string" and default cases give strings and the "is Number" case gives typeOf
   * x, hence "Type(Number) | String" in the expected type.
   */
  private val script = "%dw 1.0\n%output application/json\n%type user = Object((name : String), (age ?: Number))\n---\n" +
    "{ a: 1 match { :string -> \"s\", x is Number -> typeOf x, default -> \"no\" }, b: { name: \"n\" } as user }"

  private def run[T](phase: CompilationPhase[ParsingContentInput, T], code: String): PhaseResult[T] = {
    MappingParser.parse(phase, WeaveResourceFactory.fromContent(code), NameIdentifier("test"), ParsingContextFactory.createMappingParsingContext())
  }

  "a type checked document prints its tree, its type and its type graph" in {
    val result = run(MappingParser.typeCheckPhase(), script).getResult()
    AstEmitter(printLocation = false).print(result.astNode) should include("|-UnaryOpNode Name='typeOf'")
    // Field b is coerced with "as user", so it takes the declared object type with the optional
    // age field.
    result.dataGraph.findNode(result.astNode).flatMap(_.resultType()).map(WeaveTypeEmitter.toString) shouldBe Some("Object((a: Type(Number) | String), (b: Object((name: String), (age?: Number))))")
    DataGraphDotEmitter.print(result.dataGraph) should startWith("digraph WeaveType {")
  }

  "match cases, trait patterns, typeOf and object types print back as source that parses to the same tree" in {
    val emitter = AstEmitter(printLocation = false)
    val first = run(MappingParser.parsingPhase(), script).getResult().astNode
    val code = CodeGenerator.generate(first)
    code should include("default -> \"no\"")
    // Both parses use the same helper and phase, so any difference between the printed trees comes
    // from the generated code.
    emitter.print(run(MappingParser.parsingPhase(), code).getResult().astNode) shouldBe emitter.print(first)
  }
}
