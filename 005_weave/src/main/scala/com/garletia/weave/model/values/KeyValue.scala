/*
 * A key value: a qualified name with optional attributes and an optional schema, typed as KeyType.
 * Similarity coerces the other value to a key first, while equals only accepts values with the
 * same value type. Materializing fixes the name, attributes and schema in a MaterializedKeyValue
 * that takes its location from the source. The companion builds such keys from names or strings
 * and offers a null-named placeholder.
 */
package com.garletia.weave.model.values

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.{AttributesCapable, DelegateLocationCapable, UnknownLocationCapable}
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.structure.{Key, NameSeq, QualifiedName}
import com.garletia.weave.model.types.{KeyType, Type}
import com.garletia.weave.parser.location.{Location, LocationCapable}
import spire.math.Number

trait KeyValue extends NameValue with Key {

  override def valueType(implicit ctx: EvaluationContext): Type = KeyType

  /**
   * A plain key has no attributes; keys read from markup override this.
   */
  override def attributes(implicit ctx: EvaluationContext): Option[Value[NameSeq]] = None

  /**
   * The attributes are materialized as well, so the snapshot does not depend on the source's
   * attributes later.
   */
  override def materialize(implicit ctx: EvaluationContext): KeyValue =
    new KeyValue.MaterializedKeyValue(evaluate, attributes match {
      case Some(attrs) => Some(attrs.materialize)
      case _ => None
    }, this, schema)

  /**
   * Names must match, and then attributes must either both be present and similar, or both be
   * absent. For example, key a with attributes compared to a plain key a gives false.
   */
  override def isSimilarTo(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    val to = KeyType.coerce(value)
    if (evaluate.equals(to.evaluate)) {
      if (attributes.isDefined && to.attributes.isDefined) {
        attributes.get.isSimilarTo(to.attributes.get)
      }
      else if (attributes.isEmpty && to.attributes.isEmpty) {
        true
      } else {
        false
      }
    } else {
      false
    }
  }

  /**
   * Unlike isSimilarTo, nothing is coerced: the value types must match, and a value that is not
   * AttributesCapable is never equal.
   */
  override def equals(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    if(valueType == value.valueType) {
      if (evaluate.equals(value.evaluate)) {
        value match {
          case value2: AttributesCapable =>
            if (attributes.isDefined && value2.attributes.isDefined) {
              attributes.get.equals(value2.attributes.get)
            }
            else if (attributes.isEmpty && value2.attributes.isEmpty) {
              true
            } else {
              false
            }
          case _ => false
        }
      } else {
        false
      }
    } else {
      false
    }
  }

  /**
   * The order comes from the names alone, with attributes ignored, so keys a and b give a negative
   * number.
   */
  override def compareTo(compareTo: Value[_])(implicit ctx: EvaluationContext): Number = {
    val resultValue = evaluate
    val toValue = KeyType.coerce(compareTo).evaluate
    Number(resultValue.name.compareTo(toValue.name))
  }
}

object KeyValue {

  def apply(value: QualifiedName, atts: Option[Value[NameSeq]], delegate: LocationCapable, schema: Option[Value[Schema]]) : MaterializedKeyValue = new MaterializedKeyValue(value, atts, delegate, schema)

  implicit def apply(value: QualifiedName, atts: Option[Value[NameSeq]], delegate: LocationCapable) : MaterializedKeyValue = new MaterializedKeyValue(value, atts, delegate)

  implicit def apply(value: QualifiedName, atts: Option[Value[NameSeq]]) : MaterializedKeyValue = new MaterializedKeyValue(value, atts, UnknownLocationCapable)

  implicit def apply(name: String, delegate: LocationCapable) : MaterializedKeyValue = new MaterializedKeyValue(QualifiedName(name, None), None, delegate)

  /**
   * As an implicit single-argument method, this also lets a plain String be used where a KeyValue
   * is expected, with no attributes and an unknown location.
   */
  implicit def apply(name: String) : MaterializedKeyValue = new MaterializedKeyValue(QualifiedName(name, None), None, UnknownLocationCapable)

  /**
   * A placeholder whose location and name are both null. It is built lazily on first access.
   */
  lazy val undefined : KeyValue = new KeyValue() {

    override def location(): Location = null

    override def attributes(implicit ctx: EvaluationContext) : Option[Value[NameSeq]] = None

    override def evaluate(implicit ctx: EvaluationContext): QualifiedName = null
  }

  object MaterializedKeyValue {
    def apply(value: QualifiedName, atts: Option[Value[NameSeq]], delegate: LocationCapable, schema: Option[Value[Schema]]): MaterializedKeyValue =
      new MaterializedKeyValue(value, atts, delegate, schema)
  }

  /**
   * The schema defaults to None. The location comes from the delegate, and materialize returns
   * this instance.
   */
  class MaterializedKeyValue(val value: QualifiedName, val atts: Option[Value[NameSeq]], override val delegate: LocationCapable,
                             theSchema: Option[Value[Schema]] = None) extends KeyValue with DelegateLocationCapable {
    override def evaluate(implicit ctx: EvaluationContext): QualifiedName = value

    override def attributes(implicit ctx: EvaluationContext): Option[Value[NameSeq]] = atts

    override def schema(implicit ctx: EvaluationContext): Option[Value[Schema]] = theSchema

    override def materialize(implicit ctx: EvaluationContext): KeyValue = this
  }

}
