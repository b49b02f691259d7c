/*
 * Represents object values in four forms: one wrapping a ready ObjectSeq, one over an iterator, a
 * mutable builder, and a materialized form with a shared key cache. The trait supplies the common
 * behaviour, and each form only decides how evaluate produces the ObjectSeq. Equality, similarity
 * and hashing all walk the key-value pairs in order, so they depend on key order. Materializing
 * evaluates every pair once and keeps the original as location delegate along with its schema.
 * Each companion apply overload ends in an ObjectSeqObjectValue, except the iterator overload,
 * which builds an IteratorObjectValue.
 */
package com.garletia.weave.model.values

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.DelegateLocationCapable
import com.garletia.weave.model.capabilities.UnknownLocationCapable
import com.garletia.weave.model.structure.DynamicObjectSeq
import com.garletia.weave.model.structure.KeyValuePair
import com.garletia.weave.model.structure.ObjectSeq
import com.garletia.weave.model.structure.QualifiedName
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.types.ObjectType
import com.garletia.weave.model.types.Type
import com.garletia.weave.model.values.coercion.exception.InvalidBooleanException
import com.garletia.weave.model.values.coercion.exception.UnsupportedTypeCoercionException
import com.garletia.weave.parser.location.LocationCapable

import scala.collection.mutable
import scala.util.Failure
import scala.util.Success
import scala.util.Try

trait ObjectValue extends Value[ObjectSeq] {
  type T = ObjectSeq

  override def valueType(implicit ctx: EvaluationContext): Type = ObjectType

  override def materialize(implicit ctx: EvaluationContext): Value[T] = {
    val eval = this.evaluate
    // Each pair is materialized eagerly into a list, and this value is passed as the location
    // delegate, so errors still point at the source.
    new MaterializedObjectValue(eval.toList.map(v => v.materialize), this, this.schema)
  }

  override def isSimilarTo(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    val left = this.evaluate
    Try {
      ObjectType.coerce(value).evaluate
    } match {
      case Success(right) =>
        doCompare(left, right, (leftKvp, rightKvp) => leftKvp.isSimilarTo(rightKvp))
      // A right side that cannot be coerced to an object only means "not similar". Any other
      // failure is rethrown.
      case Failure(ucte) if ucte.isInstanceOf[UnsupportedTypeCoercionException] => false
      case Failure(ibe) if ibe.isInstanceOf[InvalidBooleanException] => false
      case Failure(e) => throw e
    }
  }

  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): spire.math.Number =
    // Objects have no ordering, so every comparison throws.
    throw new UnableToCompareException(location(), ObjectType)

  override def hashCode(implicit ctx: EvaluationContext): Int = {
    // The hash is an order-sensitive fold. For one pair with key hash k and value hash v it gives
    // 37*(37*(-1)+k)+v.
    var result: Int = -1
    val it = evaluate
    while(it.hasNext) {
      val v = it.next()
      val kv = v.evaluate
      result = 37 * result + kv._1.hashCode(ctx)
      result = 37 * result + kv._2.hashCode(ctx)
    }
    result
  }

  override def equals(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    // The type check runs first, so the cast below is only reached when the right side is also an
    // object.
    valueType == value.valueType && {
      val right = value.evaluate.asInstanceOf[ObjectSeq]
      val left = evaluate
      doCompare(left, right, (l, r) => l.equals(r))
    }
  }

  /**
   * Pairs are compared by position, and the loop stops at the first mismatch. Both sequences are
   * consumed by next().
   */
  private def doCompare(left: ObjectSeq, right: ObjectSeq, comparator: (Value[KeyValuePair], Value[KeyValuePair]) => Boolean): Boolean = {
    while (left.hasNext && right.hasNext) {
      val l = left.next()
      val r = right.next()
      if (!comparator(l, r)) {
        return false
      }
    }
    // The result is true only if both sides run out together, so {a:1} against {a:1,b:2} gives
    // false.
    left.hasNext == right.hasNext
  }
}

object ObjectValue {
  def empty = new MaterializedObjectValue(List.empty, UnknownLocationCapable, None)

  def apply(value: Array[Value[KeyValuePair]]): ObjectValue = {
    apply(value.toSeq, UnknownLocationCapable)
  }

  /**
   * DummyImplicit keeps this curried overload's erased signature distinct from the two-argument
   * Seq overload.
   */
  def apply(value: Seq[Value[KeyValuePair]])(locationCapable: LocationCapable)(implicit d: DummyImplicit): ObjectValue = apply(value, locationCapable)

  def apply(value: Iterator[Value[KeyValuePair]], location: LocationCapable) = {
    new IteratorObjectValue(value, location)
  }

  def apply(value: Seq[Value[KeyValuePair]], locationCapable: LocationCapable): ObjectValue = {
    apply(ObjectSeq(value), locationCapable, None)
  }

  def apply(value: ObjectSeq, locationCapable: LocationCapable = UnknownLocationCapable, theSchema: Option[Value[Schema]] = None) = {
    new ObjectSeqObjectValue(value, locationCapable, theSchema)
  }
}

class DynamicObjectValue(val delegate: LocationCapable) extends ObjectValue with DelegateLocationCapable {

  override def evaluate(implicit ctx: EvaluationContext): T = {
    // Each call wraps a new iterator over data, so entries added after an earlier evaluate appear
    // in later ones.
    new DynamicObjectSeq(data.toIterator)
  }

  /**
   * Holds single pairs from add and whole values from addAll, hence the element type Value[_].
   */
  val data = mutable.ArrayBuffer[Value[_]]()

  def add(kvp: KeyValuePairValue): DynamicObjectValue = {
    data += kvp
    this
  }

  def addConditional(kvp: KeyValuePairValue, condition: Boolean): DynamicObjectValue = {
    if (condition) {
      data += kvp
    }
    this
  }

  def addAll(elements: Value[_]): DynamicObjectValue = {
    data += elements
    this
  }
}

/**
  * Object that contains an iterator
  */
class IteratorObjectValue(value: Iterator[Value[KeyValuePair]], val delegate: LocationCapable) extends ObjectValue with DelegateLocationCapable {
  override def evaluate(implicit ctx: EvaluationContext): ObjectSeq = {
    // The same iterator instance is wrapped on every call.
    ObjectSeq(value)
  }
}

class ObjectSeqObjectValue(value: ObjectSeq,
                           val delegate: LocationCapable,
                           theSchema: Option[Value[Schema]] = None) extends ObjectValue with DelegateLocationCapable {
  override def evaluate(implicit ctx: EvaluationContext): ObjectSeq = value

  override def schema(implicit ctx: EvaluationContext): Option[Value[Schema]] = theSchema
}

/**
  * Object that contains already evaluated properties
  */
class MaterializedObjectValue(val keyValuePairValues: Seq[Value[KeyValuePair]], override val delegate: LocationCapable, theSchema: Option[Value[Schema]]) extends ObjectValue with DelegateLocationCapable {
  /**
   * The same map is handed to every ObjectSeq that evaluate builds, so evaluated values keyed by
   * name are shared across evaluations.
   */
  val kvpCache : mutable.Map[QualifiedName, Value[_]] = mutable.Map()
  //Avoid re-evaluation of values
  override def evaluate(implicit ctx: EvaluationContext): ObjectSeq = ObjectSeq(keyValuePairValues, kvpCache)

  /**
   * The pairs are already materialized, so the value returns itself instead of copying.
   */
  override def materialize(implicit ctx: EvaluationContext): ObjectValue = this

  override def schema(implicit ctx: EvaluationContext): Option[Value[Schema]] = theSchema
}
