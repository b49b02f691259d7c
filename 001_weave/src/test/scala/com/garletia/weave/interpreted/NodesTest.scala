/*
 * Builds interpreter nodes by hand and runs them, checking operator coercion, function arguments,
 * selectors, pattern matching and conditionals without the parser. All cases share one variable
 * table and one slot named x, which function parameters bind and variable references read. The
 * implicit execution context carries that table, so every node executes against it.
 */
package com.garletia.weave.interpreted

import com.garletia.weave.interpreted.node.conditional.IfNode
import com.garletia.weave.interpreted.node.operator.BinaryOpNode
import com.garletia.weave.interpreted.node.pattern._
import com.garletia.weave.interpreted.node.selectors.NullSafeNode
import com.garletia.weave.interpreted.node.structure._
import com.garletia.weave.interpreted.node.structure.header.VariableTable
import com.garletia.weave.interpreted.node.{NameSlot, ValueNode, VariableReferenceNode}
import com.garletia.weave.model.types.{FunctionType, NumberType, StringType}
import com.garletia.weave.model.values.{NullValue, StringValue, Value}
import com.garletia.weave.runtime.exception.{NoMatchingPatternException, NotEnoughArgumentsException, UnexpectedOperationTypesException}
import com.garletia.weave.runtime.operator.math.NumberAdditionOperator
import com.garletia.weave.runtime.operator.selectors.{ArrayNameValueSelectorOperator, ObjectNameValueSelectorOperator}
import org.scalatest.freespec.AnyFreeSpec
import org.scalatest.matchers.should.Matchers
import spire.math.Number

class NodesTest extends AnyFreeSpec with Matchers {

  /**
   * Shared by every test, so each function or match that binds x reuses the same slot.
   */
  private val table = new VariableTable
  private val x = NameSlot("x", table.slotOf("x"))
  implicit val ctx: ExecutionContext = ExecutionContext(variableTable = table)

  private def run(node: ValueNode[_]): Any = node.execute.evaluate

  /**
   * Builds an addition node that carries only the number-addition operator, so any other operand
   * types must be coerced to fit.
   */
  private def plus(lhs: ValueNode[_], rhs: ValueNode[_]) = BinaryOpNode("+", lhs, rhs, NumberAdditionOperator)

  "an operator node" - {
    "coerces an operand its operator does not take as it is" in {
      // "2" coerces to a number, so the sum is 3.
      run(plus(new NumberNode("1"), new StringNode("2"))) shouldBe Number(3)
    }
    "fails naming the operator when no operator fits even after coercion" in {
      // "x" cannot become a number, so no operator fits.
      an[UnexpectedOperationTypesException] should be thrownBy run(plus(new NumberNode("1"), new StringNode("x")))
    }
  }

  "a function coerces each argument to its parameter's type and takes defaults for missing ones" in {
    // One Number parameter bound to x; the body adds 1.
    val function = new FunctionNode(Seq(new FunctionParameterNode(x, NumberType)), plus(new VariableReferenceNode(x), new NumberNode("1")))
    val value = FunctionType.coerce(function.execute)
    // "41" is coerced to Number before the body runs, giving 42.
    value.call(StringValue("41")).evaluate shouldBe Number(42)
    // The parameter has no default, so a call with no arguments fails.
    an[NotEnoughArgumentsException] should be thrownBy value.call()
  }

  "value selectors" - {
    val obj = new DynamicObjectNode(Seq(new KeyValuePairNode(new KeyNode(new NameNode(new StringNode("a"), None), None), new NumberNode("1"))))
    // The node carries both the object and the array selector and picks by the left operand's
    // type.
    def select(value: ValueNode[_], key: String) = BinaryOpNode("Value Selector", value, new NameNode(new StringNode(key), None), ObjectNameValueSelectorOperator, ArrayNameValueSelectorOperator)
    "pick a key of an object, and that key in every object of an array" in {
      run(select(obj, "a")) shouldBe Number(1)
      // The array result evaluates to an iterator, so each element is evaluated before comparing.
      run(select(ArrayNode(Seq(obj, obj)), "a")).asInstanceOf[Iterator[Value[_]]].map(_.evaluate).toList shouldBe List(Number(1), Number(1))
    }
    "give null for a missing key inside a null-safe chain" in {
      // The missing key would throw KeyNotFoundException; the null-safe wrapper turns that into
      // NullValue.
      new NullSafeNode(select(obj, "b")).execute shouldBe NullValue
    }
  }

  "a match takes the first case that fits and binds the value to its name" in {
    def body(node: ValueNode[_]) = new FunctionNode(Seq(new FunctionParameterNode(x)), node)
    // Literal 4 comes first, then Number, then String, so 4 takes the literal case before the
    // Number case can.
    def matcher(value: ValueNode[_]) = new PatternMatcherNode(value, Seq(
      new LiteralPatternNode(new NumberNode("4"), body(new StringNode("four"))),
      new TypePatternNode(new TypeNode(NumberType, None), body(plus(new VariableReferenceNode(x), new NumberNode("10")))),
      new TypePatternNode(new TypeNode(StringType, None), body(new VariableReferenceNode(x)))))
    run(matcher(new NumberNode("4"))) shouldBe "four"
    // 5 misses the literal, binds x in the Number case, and gives 5 + 10.
    run(matcher(new NumberNode("5"))) shouldBe Number(15)
    // A Boolean fits none of the three cases.
    an[NoMatchingPatternException] should be thrownBy run(matcher(new BooleanNode(true)))
  }

  "a conditional runs only the branch its condition picks" in {
    // The arguments are the value when true, the condition and the value otherwise; a false
    // condition gives "no", and negated inverts the test.
    run(new IfNode(new StringNode("yes"), new BooleanNode(false), new StringNode("no"))) shouldBe "no"
    run(new IfNode(new StringNode("yes"), new BooleanNode(false), new StringNode("no"), negated = true)) shouldBe "yes"
  }
}
