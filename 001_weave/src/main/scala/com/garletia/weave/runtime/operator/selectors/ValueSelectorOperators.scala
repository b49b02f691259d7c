/*
 * Implements the selectors that read a key, an index, a range or a filter out of an object, array
 * or string. Each operator is a binary function value whose L and R fix the operand types it
 * accepts. The string-keyed operators build a name with no namespace and hand off to the matching
 * name-keyed operator. The index and range operators share IndexHelper, which resolves negative
 * indexes and bounds-checks every position. Object selectors throw KeyNotFoundException when
 * nothing matches. Array selectors instead drop non-object elements and objects that lack the key.
 */
package com.garletia.weave.runtime.operator.selectors

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.QualifiedName
import com.garletia.weave.model.types._
import com.garletia.weave.model.values._
import com.garletia.weave.module.core.exception.{IndexOutOfBoundsException, KeyNotFoundException}
import com.garletia.weave.module.core.functions.BinaryFunctionValue
import spire.math.Number

/**
 * payload.name on an object: the value of the first key with that name, carrying that key's
 * attributes (payload.name.@id).
 */
object ObjectNameValueSelectorOperator extends BinaryFunctionValue {
  override val L = ObjectType
  override val R = NameType

  override def evaluate(leftValue: L.V, rightValue: R.V)(implicit ctx: EvaluationContext): Value[_] =
    // keyValueOf gives an Option; a hit is wrapped in AttributeDelegateValue so the key's
    // attributes stay reachable, and a miss throws KeyNotFoundException at the name's source
    // location.
    leftValue.evaluate.keyValueOf(rightValue).map(AttributeDelegateValue(_)).getOrElse(throw new KeyNotFoundException(rightValue.location(), rightValue.evaluate))
}

object ObjectStringValueSelectorOperator extends BinaryFunctionValue {
  override val L = ObjectType
  override val R = StringType

  override def evaluate(leftValue: L.V, rightValue: R.V)(implicit ctx: EvaluationContext): Value[_] =
    // The string becomes a QualifiedName with no namespace, so payload."name" selects exactly as
    // payload.name does, including the error on a missing key.
    ObjectNameValueSelectorOperator.evaluate(leftValue, NameValue(QualifiedName(rightValue.evaluate, None), rightValue))
}

/**
 * payload.name on an array: the values of that key in every object element; elements without it are
 * skipped.
 */
object ArrayNameValueSelectorOperator extends BinaryFunctionValue {
  override val L = ArrayType
  override val R = NameType

  override def evaluate(leftValue: L.V, rightValue: R.V)(implicit ctx: EvaluationContext): Value[_] = {
    val selected = leftValue.evaluate.toList.flatMap {
      // An object element that lacks the key gives None and a non-object element falls to the next
      // case, so both vanish in the flatMap; an empty array, or one with no matches, gives an
      // empty array rather than an error.
      case element if ObjectType.accepts(element) => ObjectType.coerce(element).evaluate.keyValueOf(rightValue).map(AttributeDelegateValue(_))
      case _ => None
    }
    ArrayValue(selected, leftValue)
  }
}

object ArrayStringValueSelectorOperator extends BinaryFunctionValue {
  override val L = ArrayType
  override val R = StringType

  override def evaluate(leftValue: L.V, rightValue: R.V)(implicit ctx: EvaluationContext): Value[_] =
    ArrayNameValueSelectorOperator.evaluate(leftValue, NameValue(QualifiedName(rightValue.evaluate, None), rightValue))
}

/**
 * payload.*name on an object: every value under that name, as an array.
 */
object KeyMultiValueSelectorOperator extends BinaryFunctionValue {
  override val L = ObjectType
  override val R = NameType

  override def evaluate(leftValue: L.V, rightValue: R.V)(implicit ctx: EvaluationContext): Value[_] =
    // Unlike the single-value selector, a hit returns every matching value; for example, a key
    // repeated three times gives a three-element array, and no match throws.
    leftValue.evaluate.allValuesOf(rightValue) match {
      case Some(values) => ArrayValue(values, leftValue)
      case None => throw new KeyNotFoundException(rightValue.location(), rightValue.evaluate)
    }
}

object ArrayMultiValueSelectorOperator extends BinaryFunctionValue {
  override val L = ArrayType
  override val R = NameType

  override def evaluate(leftValue: L.V, rightValue: R.V)(implicit ctx: EvaluationContext): Value[_] = {
    val selected = leftValue.evaluate.toList.flatMap {
      // Objects without the key contribute Nil, and the per-object arrays are concatenated into
      // one flat list in element order.
      case element if ObjectType.accepts(element) => ObjectType.coerce(element).evaluate.allValuesOf(rightValue).map(_.toList).getOrElse(Nil)
      case _ => Nil
    }
    ArrayValue(selected, leftValue)
  }
}

/**
 * Index selectors: a negative index counts from the end, so -1 is the last element.
 */
object IndexHelper {
  def index(index: Int, size: Int, value: Value[_]): Int = {
    // For example, index -1 with size 3 gives 2, and index -4 with size 3 gives -1, which the
    // check below rejects.
    val actual = if (index < 0) size + index else index
    // An empty value (size 0) rejects every index; the exception reports the index as written and
    // size - 1 as the highest valid one.
    if (actual < 0 || actual >= size) {
      throw new IndexOutOfBoundsException(value.location(), index, size - 1)
    }
    actual
  }
}

object ArrayIndexSelectorOperator extends BinaryFunctionValue {
  override val L = ArrayType
  override val R = NumberType

  override def evaluate(leftValue: L.V, rightValue: R.V)(implicit ctx: EvaluationContext): Value[_] = {
    val elements = leftValue.evaluate.toIndexedSeq
    // The number is narrowed with toInt before resolving; the sequence is materialised once so the
    // lookup is by position.
    elements(IndexHelper.index(rightValue.evaluate.toInt, elements.size, rightValue))
  }
}

object StringIndexSelectorOperator extends BinaryFunctionValue {
  override val L = StringType
  override val R = NumberType

  override def evaluate(leftValue: L.V, rightValue: R.V)(implicit ctx: EvaluationContext): Value[_] = {
    val str = leftValue.evaluate
    // The single character is returned as a one-character string that keeps the left operand as
    // its origin.
    StringValue(str.charAt(IndexHelper.index(rightValue.evaluate.toInt, str.length, rightValue)).toString, leftValue)
  }
}

/**
 * Range selectors: both ends are included; a range running backwards selects in reverse.
 */
object ArrayRangeSelectorOperator extends BinaryFunctionValue {
  override val L = ArrayType
  override val R = RangeType

  override def evaluate(leftValue: L.V, rightValue: R.V)(implicit ctx: EvaluationContext): Value[_] = {
    val elements = leftValue.evaluate.toIndexedSeq
    val range = rightValue.evaluate
    // Each position in the range is resolved and checked on its own, so one end outside the array
    // throws rather than clipping; for example, [10, 20, 30][1 to 2] gives [20, 30].
    ArrayValue(range.map(i => elements(IndexHelper.index(i, elements.size, rightValue))), leftValue)
  }
}

object StringRangeSelectorOperator extends BinaryFunctionValue {
  override val L = StringType
  override val R = RangeType

  override def evaluate(leftValue: L.V, rightValue: R.V)(implicit ctx: EvaluationContext): Value[_] = {
    val str = leftValue.evaluate
    val range = rightValue.evaluate
    // Characters are picked one by one through the same resolution and joined, so "abc"[-1 to 0]
    // walks backwards through the positions 2, 1, 0 and gives "cba".
    StringValue(range.map(i => str.charAt(IndexHelper.index(i, str.length, rightValue))).mkString, leftValue)
  }
}

/**
 * payload[?(condition)]: the elements for which the function returns true.
 */
object FilterSelectorOperator extends BinaryFunctionValue {
  override val L = ArrayType
  override val R = FunctionType

  override def evaluate(leftValue: L.V, rightValue: R.V)(implicit ctx: EvaluationContext): Value[_] = {
    // The right operand is cast to FunctionValue so that it can be called directly.
    val function = rightValue.asInstanceOf[FunctionValue]
    val selected = leftValue.evaluate.toList.zipWithIndex.filter {
      // The function receives the element and its zero-based position as a NumberValue, and its
      // result is coerced to Boolean; a result that cannot be coerced fails the whole selection.
      case (element, index) => BooleanType.coerce(function.call(element, NumberValue(Number(index)))).evaluate
    }.map(_._1)
    ArrayValue(selected, leftValue)
  }
}
