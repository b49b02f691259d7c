/*
 * Wraps a key-value pair as a value of the weave model, typed as KeyValuePairType. Materializing
 * evaluates the pair and forces both its key and its value into a wrapper that returns itself when
 * materialized again. Similarity first coerces the other value to a pair, while equality needs the
 * same value type; ordering always throws. The companion builds the default wrapper, with an
 * unknown location unless one is given.
 */
package com.garletia.weave.model.values

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.{DelegateLocationCapable, UnknownLocationCapable}
import com.garletia.weave.model.structure.KeyValuePair
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.types.{KeyValuePairType, Type}
import com.garletia.weave.model.values.coercion.exception.{InvalidBooleanException, UnsupportedTypeCoercionException}
import com.garletia.weave.parser.location.LocationCapable

trait KeyValuePairValue extends Value[KeyValuePair] {

  type T = KeyValuePair

  override def valueType(implicit ctx: EvaluationContext): Type = KeyValuePairType

  /**
   * The original stays as the location delegate and its schema is carried over, so errors still
   * point at the source.
   */
  override def materialize(implicit ctx: EvaluationContext): KeyValuePairValue = {
    val ekv = evaluate
    new KeyValuePairValue.MaterializedKeyValuePairValue(KeyValuePair(ekv._1.materialize, ekv._2.materialize), this, schema)
  }

  override def isSimilarTo(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    try {
      val leftKV = this.evaluate
      val rightKV = KeyValuePairType.coerce(value).evaluate
      leftKV._1.isSimilarTo(rightKV._1) && leftKV._2.isSimilarTo(rightKV._2)
    } catch {
      // A value that can't be coerced to a pair is simply not similar; these two exceptions become
      // false rather than escaping.
      case _: UnsupportedTypeCoercionException => false
      case _: InvalidBooleanException => false
    }
  }

  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): spire.math.Number = throw new UnableToCompareException(location(), KeyValuePairType)

  override def equals(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    val leftType = this.valueType
    val rightType = value.valueType
    // A mismatched type returns false without evaluating either side; a match casts the other
    // side's result to KeyValuePair.
    if (leftType == rightType) {
      val lkv = evaluate
      val rkv = value.evaluate.asInstanceOf[KeyValuePair]
      lkv._1.equals(rkv._1) && lkv._2.equals(rkv._2)
    } else {
      false
    }
  }
}

object KeyValuePairValue {

  class DefaultKeyValuePairValue(val value: KeyValuePair,
                                 override val delegate: LocationCapable,
                                 theSchema: Option[Value[Schema]] = None) extends KeyValuePairValue with DelegateLocationCapable {

    override def evaluate(implicit ctx: EvaluationContext) = value

    override def schema(implicit ctx: EvaluationContext): Option[Value[Schema]] = theSchema
  }

  /**
   * Unlike the default wrapper, materialize returns this, so materializing twice doesn't
   * re-evaluate or re-wrap.
   */
  class MaterializedKeyValuePairValue(val value: KeyValuePair,
                                      override val delegate: LocationCapable,
                                      theSchema: Option[Value[Schema]] = None) extends KeyValuePairValue with DelegateLocationCapable {

    override def evaluate(implicit ctx: EvaluationContext) = value

    override def materialize(implicit ctx: EvaluationContext): KeyValuePairValue = this

    override def schema(implicit ctx: EvaluationContext): Option[Value[Schema]] = theSchema

  }

  /**
   * With no arguments but the pair, the location is UnknownLocationCapable and there is no schema.
   */
  def apply(value: KeyValuePair, delegate: LocationCapable = UnknownLocationCapable, schema: Option[Value[Schema]] = None): KeyValuePairValue = new DefaultKeyValuePairValue(value, delegate, schema)
}
