package com.garletia.weave.model.values

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.capabilities.AttributesCapable
import com.garletia.weave.model.location.{DelegateLocationCapable, EmptyLocationCapable, Location, LocationCapable}
import com.garletia.weave.model.structure.{Key, QualifiedName}
import com.garletia.weave.model.types.{KeyType, Type}
import com.garletia.weave.model.values.transforming.ValueTransformer
import spire.math.Number

/**
 * A key is a qualified name plus optional attributes. Its value type is always KeyType.
 */
trait KeyValue extends NameValue with Key {

  override def valueType(implicit ctx: EvaluationContext): Type = KeyType

  override def materialize(implicit ctx: EvaluationContext): KeyValue =
    // Evaluates the name once and materializes any attributes, so the copy no longer depends on
    // this key. Location is still delegated to this key.
    new KeyValue.MaterializedKeyValue(evaluate, attributes match {
      case Some(attrs) => Some(attrs.materialize)
      case _ => None
    }, this)

  /**
   * The other value is first converted to a key. Names must be equal, and attributes must be
   * similar or absent on both sides. Attributes on only one side make the keys dissimilar.
   */
  override def isSimilarTo(value: Value)(implicit ctx: EvaluationContext): Boolean = {
    val to = value.to(ValueTransformer.KeyValueTransformer)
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
   * Unlike isSimilarTo, there is no conversion here: the value types must match exactly. A value
   * that is not AttributesCapable is never equal, even with the same name.
   */
  override def equals(value: Value)(implicit ctx: EvaluationContext): Boolean = {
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

  override def compareTo(compareTo: Value)(implicit ctx: EvaluationContext): Number = {
    val resultValue = evaluate
    val toValue = compareTo.to(ValueTransformer.KeyValueTransformer).evaluate
    // Ordering uses the name only, and attributes are ignored.
    Number(resultValue.name.compareTo(toValue.name))
  }
}

object KeyValue {

  implicit def apply(value: QualifiedName, atts: Option[AttributesValue], delegate: LocationCapable) : MaterializedKeyValue = new MaterializedKeyValue(value, atts, delegate)

  implicit def apply(value: QualifiedName, atts: Option[AttributesValue]) : MaterializedKeyValue = new MaterializedKeyValue(value, atts, new EmptyLocationCapable {})

  implicit def apply(name: String, delegate: LocationCapable) : MaterializedKeyValue = new MaterializedKeyValue(QualifiedName(name, None), None, delegate)

  implicit def apply(name: String) : MaterializedKeyValue = new MaterializedKeyValue(QualifiedName(name, None), None, new EmptyLocationCapable {})

  /**
   * Shared placeholder built on first access. Its name and location are null and it has no
   * attributes.
   */
  lazy val undefined : KeyValue = new KeyValue() {

    override def location(): Location = null

    override def attributes(implicit ctx: EvaluationContext) : Option[AttributesValue] = None

    override def evaluate(implicit ctx: EvaluationContext): QualifiedName = null
  }

  class MaterializedKeyValue(val value: QualifiedName, val atts: Option[AttributesValue], override val delegate: LocationCapable) extends KeyValue with DelegateLocationCapable {
    override def evaluate(implicit ctx: EvaluationContext): T = value

    override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = atts

    /**
     * Already fixed, so it returns itself instead of copying again.
     */
    override def materialize(implicit ctx: EvaluationContext): KeyValue = this
  }

}
