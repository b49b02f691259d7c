/*
 * Two wrappers run an inner selector and turn lookup failures into a value rather than an error:
 * NullSafeNode gives null, ExistsSelectorNode gives a boolean. Both catch the same five not-found
 * exceptions. Only NullSafeNode also absorbs type and coercion errors caused by a null operand,
 * and any other exception passes through.
 */
package com.garletia.weave.interpreted.node.selectors

import com.garletia.weave.exception.{NoAttributesDefinedException, UnexpectedFunctionCallTypesException, UnsupportedTypeCoercionException}
import com.garletia.weave.interpreted.ExecutionContext
import com.garletia.weave.interpreted.node.ValueNode
import com.garletia.weave.model.types.NullType
import com.garletia.weave.model.values.{BooleanValue, NullValue, Value}
import com.garletia.weave.module.core.exception.{EmptyFilterSelectorException, IndexOutOfBoundsException, KeyNotFoundException}
import com.garletia.weave.runtime.exception.{AttributeNotFoundException, UnexpectedOperationTypesException}

/**
 * A selector chain: a missing key, index or attribute, or a selector applied to null, gives null.
 */
class NullSafeNode(val selector: ValueNode[_]) extends ValueNode[Any] with Product1[ValueNode[_]] {
  override def _1: ValueNode[_] = selector

  override protected def doExecute(implicit ctx: ExecutionContext): Value[Any] = {
    val value: Value[_] = try {
      selector.execute
    } catch {
      // Type errors are absorbed only when null is among the actual operand types; the same error
      // raised for, say, a string and a number still propagates.
      case e: UnexpectedOperationTypesException if e.actual.contains(NullType) => NullValue
      case e: UnexpectedFunctionCallTypesException if e.actual.contains(NullType) => NullValue
      case e: UnsupportedTypeCoercionException if e.from == NullType => NullValue
      case _: KeyNotFoundException | _: IndexOutOfBoundsException | _: AttributeNotFoundException | _: NoAttributesDefinedException | _: EmptyFilterSelectorException => NullValue
    }
    // The cast only widens the static type, so that NullValue and whatever the selector returned
    // share one result type.
    value.asInstanceOf[Value[Any]]
  }
}

/**
 * selector?: true when the selection finds something.
 */
class ExistsSelectorNode(val selector: ValueNode[_]) extends ValueNode[Boolean] with Product1[ValueNode[_]] {
  override def _1: ValueNode[_] = selector

  override protected def doExecute(implicit ctx: ExecutionContext): Value[Boolean] = {
    val exists = try {
      // A selection that returns null counts as missing, just like one that throws; type errors
      // are not caught here, so a mistyped selection still fails.
      !NullType.accepts(selector.execute)
    } catch {
      case _: KeyNotFoundException | _: IndexOutOfBoundsException | _: AttributeNotFoundException | _: NoAttributesDefinedException | _: EmptyFilterSelectorException => false
    }
    BooleanValue(exists, this)
  }
}
