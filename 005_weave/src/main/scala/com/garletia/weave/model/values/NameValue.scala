/*
 * Wraps a qualified name as a runtime value of the name type. The trait builds type, similarity
 * and ordering on whatever evaluate returns. materialize snapshots that result into a
 * MaterializedNameValue, which keeps this value as its location delegate and carries the same
 * schema. Both similarity and ordering first coerce the other operand through NameType, then work
 * on the evaluated QualifiedName.
 */
package com.garletia.weave.model.values

import com.garletia.weave.model.structure.QualifiedName
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.types.{NameType, Type}
import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.{DelegateLocationCapable, UnknownLocationCapable}
import com.garletia.weave.parser.location.LocationCapable
import spire.math._

trait NameValue extends Value[QualifiedName] {

  type T = QualifiedName

  override def valueType(implicit ctx: EvaluationContext): Type = NameType

  override def materialize(implicit ctx: EvaluationContext): NameValue = new NameValue.MaterializedNameValue(evaluate, this, schema)

  /**
   * Similarity uses full QualifiedName equality, while compareTo looks only at the name part, so
   * two values can compare as 0 yet not be similar.
   */
  override def isSimilarTo(value: Value[_])(implicit ctx: EvaluationContext): Boolean = evaluate.equals(NameType.coerce(value).evaluate)

  override def compareTo(compareTo: Value[_])(implicit ctx: EvaluationContext): Number = {
    val resultValue: QualifiedName = evaluate
    val toValue = NameType.coerce(compareTo).evaluate
    // Orders by the name string alone and ignores the second component. The result is
    // String.compareTo's signed Int wrapped as a spire Number; for example, "a" against "c" gives
    // -2.
    Number(resultValue.name.compareTo(toValue.name))
  }
}


object NameValue {


  /**
   * Returns the stored value and schema directly, so repeated evaluation does no further work.
   */
  class MaterializedNameValue(val value: QualifiedName, override val delegate: LocationCapable,
                              theSchema: Option[Value[Schema]] = None) extends NameValue with DelegateLocationCapable {
    override def evaluate(implicit ctx: EvaluationContext) = value
    override def materialize(implicit ctx: EvaluationContext): NameValue = this

    override def schema(implicit ctx: EvaluationContext): Option[Value[Schema]] = theSchema
  }

  def apply(value: QualifiedName,
            delegate: LocationCapable = UnknownLocationCapable,
            schema: Option[Value[Schema]] = None): MaterializedNameValue = new MaterializedNameValue(value, delegate, schema)

  /**
   * Shortcut for a bare name: the second component is None, the location is unknown and there is
   * no schema.
   */
  def apply(value: String): MaterializedNameValue = new MaterializedNameValue(QualifiedName(value, None), UnknownLocationCapable)
}
