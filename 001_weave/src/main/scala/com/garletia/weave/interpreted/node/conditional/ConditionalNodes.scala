/*
 * Nodes for the language's conditional forms: if/unless, default, and the boolean and/or.
 * Conditions are coerced to Boolean, and each node runs only the operands its result needs.
 */
package com.garletia.weave.interpreted.node.conditional

import com.garletia.weave.exception.{NoAttributesDefinedException, UnexpectedFunctionCallTypesException, UnsupportedTypeCoercionException}
import com.garletia.weave.interpreted.ExecutionContext
import com.garletia.weave.interpreted.node.ValueNode
import com.garletia.weave.model.types.{BooleanType, NullType}
import com.garletia.weave.model.values.{BooleanValue, NullValue, Value}
import com.garletia.weave.module.core.exception.{EmptyFilterSelectorException, IndexOutOfBoundsException, KeyNotFoundException}
import com.garletia.weave.runtime.exception.{AttributeNotFoundException, UnexpectedOperationTypesException}

/**
 * value when condition otherwise other (and unless, with the condition negated).
 */
class IfNode(val ifTrue: ValueNode[_], val condition: ValueNode[_], val otherwise: ValueNode[_], negated: Boolean = false) extends ValueNode[Any] with Product3[ValueNode[_], ValueNode[_], ValueNode[_]] {
  override def _1: ValueNode[_] = ifTrue

  override def _2: ValueNode[_] = condition

  override def _3: ValueNode[_] = otherwise

  override protected def doExecute(implicit ctx: ExecutionContext): Value[Any] = {
    // With negated false, a true test runs ifTrue. With negated true (unless), a true test runs
    // otherwise, since true != true is false.
    val test = BooleanType.coerce(condition.execute).evaluate
    (if (test != negated) ifTrue.execute else otherwise.execute).asInstanceOf[Value[Any]]
  }
}

/**
 * a default b: b when a is null, or when a fails for a null operand or a failed coercion.
 */
class DefaultNode(val lhs: ValueNode[_], val rhs: ValueNode[_]) extends ValueNode[Any] with Product2[ValueNode[_], ValueNode[_]] {
  override def _1: ValueNode[_] = lhs

  override def _2: ValueNode[_] = rhs

  override protected def doExecute(implicit ctx: ExecutionContext): Value[Any] = {
    val value: Value[_] = try {
      val result = lhs.execute
      // A null result selects the default just as a caught failure does.
      if (NullType.accepts(result)) rhs.execute else result
    } catch {
      // Type errors count only when null was among the actual types; a type error between a String
      // and a Number still propagates.
      case e: UnexpectedOperationTypesException if e.actual.contains(NullType) => rhs.execute
      case e: UnexpectedFunctionCallTypesException if e.actual.contains(NullType) => rhs.execute
      case _: UnsupportedTypeCoercionException => rhs.execute
      // Missing keys, indexes and attributes and empty filter selections also fall back to rhs;
      // any other exception propagates.
      case _: KeyNotFoundException | _: IndexOutOfBoundsException | _: AttributeNotFoundException | _: NoAttributesDefinedException | _: EmptyFilterSelectorException => rhs.execute
    }
    value.asInstanceOf[Value[Any]]
  }
}

/**
 * a and b: b runs only when a is true.
 */
class AndNode(val lhs: ValueNode[_], val rhs: ValueNode[_]) extends ValueNode[Boolean] with Product2[ValueNode[_], ValueNode[_]] {
  override def _1: ValueNode[_] = lhs

  override def _2: ValueNode[_] = rhs

  override protected def doExecute(implicit ctx: ExecutionContext): Value[Boolean] =
    // Scala's && skips the right operand when lhs is false, so rhs is then neither executed nor
    // coerced.
    BooleanValue(BooleanType.coerce(lhs.execute).evaluate && BooleanType.coerce(rhs.execute).evaluate, this)
}

/**
 * a or b: b runs only when a is false.
 */
class OrNode(val lhs: ValueNode[_], val rhs: ValueNode[_]) extends ValueNode[Boolean] with Product2[ValueNode[_], ValueNode[_]] {
  override def _1: ValueNode[_] = lhs

  override def _2: ValueNode[_] = rhs

  override protected def doExecute(implicit ctx: ExecutionContext): Value[Boolean] =
    // || skips the right operand when lhs is true, leaving rhs unexecuted.
    BooleanValue(BooleanType.coerce(lhs.execute).evaluate || BooleanType.coerce(rhs.execute).evaluate, this)
}
