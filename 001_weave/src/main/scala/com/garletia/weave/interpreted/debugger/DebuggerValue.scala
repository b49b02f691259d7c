/*
 * Turns evaluated weave values into a tree of debugger values for display. apply picks a branch by
 * the value's type: objects become field lists whose keys carry a name string and attributes,
 * arrays convert item by item, ranges and nulls become fixed text, functions list their parameter
 * names, and anything else is coerced to a string. Every result also carries a type name, made by
 * coercing a TypeValue to a string. Nested values come back to apply through toFieldDebuggerValue
 * and toAttributeValue, so the whole structure is converted recursively.
 */
package com.garletia.weave.interpreted.debugger

import com.garletia.weave.debugger._
import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.AttributesCapable
import com.garletia.weave.model.structure._
import com.garletia.weave.model.types._
import com.garletia.weave.model.values._

import javax.xml.namespace.QName

object DebuggerValue extends Serializable {

  /**
   * A name with no namespace passes a null URI and an empty prefix; QName.toString then gives just
   * the local name, while URI "u" with name "a" gives "{u}a", and the prefix is never shown.
   */
  def toString(qualifiedName: QualifiedName)(implicit ctx: EvaluationContext): String =
    qualifiedName.namespace match {
      case x => new QName(x.map(_.uri).orNull, qualifiedName.name, x.map(_.prefix).getOrElse("")).toString
    }

  def toAttributeValue(nameValue: NameValuePairValue)(implicit ctx: EvaluationContext): AttributeDebuggerValue = {
    val nameValuePair: NameValuePair = nameValue.evaluate
    val qualifiedName: QualifiedName = nameValuePair._1.evaluate
    AttributeDebuggerValue(toString(qualifiedName), apply(nameValuePair._2))
  }

  def toKeyDebuggerValue(keyValue: Value[QualifiedName])(implicit ctx: EvaluationContext): KeyDebuggerValue = {
    // Keys that cannot hold attributes, or that have none, get an empty array.
    val attributes: Array[AttributeDebuggerValue] = keyValue match {
      case attrCapable: AttributesCapable =>
        attrCapable.attributes.map({ attr =>
          val attrNameValues: NameSeq = attr.evaluate
          attrNameValues.toArray.map(toAttributeValue)
        }).getOrElse(Array.empty)
      case _ => Array.empty
    }
    KeyDebuggerValue(toString(keyValue.evaluate), attributes)
  }

  def toFieldDebuggerValue(value: Value[KeyValuePair])(implicit ctx: EvaluationContext): FieldDebuggerValue = {
    val evaluate: KeyValuePair = value.evaluate
    FieldDebuggerValue(toKeyDebuggerValue(evaluate._1), apply(evaluate._2))
  }

  def apply(value: Value[_])(implicit ctx: EvaluationContext): DebuggerValue = {
    value match {
      // Guards are tried in order, so the final case only sees values of none of the listed types;
      // a range from 1 to 3 is shown as "[1..3]".
      case v if v.valueType.isInstanceOf(ObjectType) =>
        val fields: Array[FieldDebuggerValue] = ObjectType.coerce(v).evaluate.toArray.map(toFieldDebuggerValue)
        val typeName = StringType.coerce(TypeValue(v.valueType, v)).evaluate
        ObjectDebuggerValue(fields, typeName)
      case v if v.valueType.isInstanceOf(RangeType) =>
        val evaluate: Range = RangeType.coerce(v).evaluate
        val typeName = StringType.coerce(TypeValue(v.valueType, v)).evaluate
        SimpleDebuggerValue(s"[${evaluate.start}..${evaluate.end}]", typeName)
      case v if v.valueType.isInstanceOf(ArrayType) =>
        val items: Array[DebuggerValue] = ArrayType.coerce(v).evaluate.toArray.map(apply)
        val typeName = StringType.coerce(TypeValue(v.valueType, v)).evaluate
        ArrayDebuggerValue(items, typeName)
      case v if v.valueType.isInstanceOf(FunctionType) =>
        val functionValue: FunctionValue = FunctionType.coerce(v)
        val typeName = StringType.coerce(TypeValue(v.valueType, v)).evaluate
        DebuggerFunction(functionValue.parameters.map(p => p.name).toArray, typeName)
      // Null is matched before the catch-all so it shows as the literal "null" rather than being
      // coerced to a string.
      case v if v.valueType.isInstanceOf(NullType) =>
        val typeName = StringType.coerce(TypeValue(v.valueType, v)).evaluate
        SimpleDebuggerValue("null", typeName)
      case v =>
        val typeName = StringType.coerce(TypeValue(v.valueType, v)).evaluate
        SimpleDebuggerValue(StringType.coerce(v).evaluate, typeName)
    }
  }
}
