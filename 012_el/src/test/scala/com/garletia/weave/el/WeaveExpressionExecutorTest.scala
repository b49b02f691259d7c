/*
 * Tests the ExpressionExecutor that WeaveServiceProvider lists first: evaluation with call
 * bindings and global bindings, validation with error positions, recompiling when bindings change,
 * and the source range of a runtime error. The shared executor gets its global "variables" binding
 * once, at construction, and every call passes a payload binding.
 */
package com.garletia.weave.el

import org.mule.runtime.api.el.validation.Severity
import org.mule.runtime.api.el.{BindingContext, ExpressionExecutionException, ExpressionExecutor}
import org.mule.runtime.api.metadata.{DataType, TypedValue}
import org.scalatest.freespec.AnyFreeSpec
import org.scalatest.matchers.should.Matchers

import scala.collection.JavaConverters._

class WeaveExpressionExecutorTest extends AnyFreeSpec with Matchers {

  private def typed(value: Any, mediaType: String): TypedValue[Any] =
    // The DataType takes its class from the value and its media type from the argument.
    new TypedValue[Any](value, DataType.builder().fromObject(value).mediaType(mediaType).build())

  private val executor = new WeaveServiceProvider().providedServices().get(0).getService.asInstanceOf[ExpressionExecutor]
  private val document = typed("{\"n\": 1}", "application/json")
  executor.addGlobalBindings(BindingContext.builder().addBinding("variables", typed(Map("doc" -> document).asJava, "application/java")).build())
  private val call = BindingContext.builder().addBinding("payload", typed(Map("name" -> "Ada").asJava, "application/java")).build()

  "the provided executor evaluates with the call's and the global bindings, and validates scripts" in {
    val greeting = executor.evaluate("payload.name ++ \"!\"", call)
    greeting.getValue shouldBe "Ada!"
    // A script with no output directive gives its result as application/java.
    greeting.getDataType.getMediaType.withoutParameters().toRfcString shouldBe "application/java"
    executor.evaluate("variables.doc", call) should be theSameInstanceAs document

    executor.validate("payload.name").isSuccess shouldBe true
    val failure = executor.validate("payload.name ++")
    failure.isSuccess shouldBe false
    val message = failure.messages.get(0)
    message.severity shouldBe Severity.ERROR
    (message.location.start.line, message.location.start.column) shouldBe ((1, 14))
  }

  "a script is compiled again when the bindings it may read change" in {
    // A new executor has no global bindings, so "who" can only come from the call.
    val fresh = new WeaveExpressionExecutor()
    an[ExpressionExecutionException] should be thrownBy fresh.evaluate("who", BindingContext.builder().build())
    // The same script text now succeeds, so the failed compile made without a "who" binding is not
    // reused.
    fresh.evaluate("who", BindingContext.builder().addBinding("who", typed("Ada", "application/java")).build()).getValue shouldBe "Ada"
  }

  "an error while evaluating is raised with its place in the script" in {
    val error = the[ExpressionExecutionException] thrownBy executor.evaluate("payload.name ++ (\"x\" as Number)", call)
    error.getCause shouldBe a[RangeLocatableException]
    val range = error.getCause.asInstanceOf[RangeLocatableException]
    (range.startOffset, range.endOffset) shouldBe ((17, 30))
  }
}
