/*
 * Provides a lazy, single-pass sequence of key-value pair values that also acts as a value
 * container. Name lookups go through a filtering wrapper that pulls items from this sequence,
 * materializes them and tests key similarity. Because each combinator wraps `this` and pulls from
 * it on demand, a lookup consumes the shared iterator, so a second lookup on the same instance
 * sees only the pairs the first one left unread. The subclasses differ in their sources: a Seq
 * with a name cache, a plain Iterator, or mixed values flattened into pairs.
 */
package com.garletia.weave.model.structure

import com.garletia.weave.model.capabilities.AttributesCapable
import com.garletia.weave.model.types.{ArrayType, ObjectType}
import com.garletia.weave.model.values._
import com.garletia.weave.model.EvaluationContext

import scala.collection.{GenTraversableOnce, mutable}

trait ObjectSeq extends Iterator[Value[KeyValuePair]] with ValueContainer {

  /**
    * Returns a new [[ArraySeq]] resulting from applying the given function
    * `f` to each element of this [[ObjectSeq]] and collecting the results.
    */
  def map(f : Value[KeyValuePair] => Value[_]) (implicit ctx : EvaluationContext): ArraySeq = {
    // `that` captures the outer sequence so the anonymous ArraySeq's methods refer to it rather
    // than to themselves; `f` runs only when an element is pulled.
    val that = this
    new ArraySeq {

      def next(): Value[_] = f(that.next())

      def hasNext: Boolean = that.hasNext
    }
  }

  def allValuesOf(key: Value[QualifiedName])(implicit ctx : EvaluationContext): Option[ArraySeq] = {
    val filtered = filter(key)
    // Returns None rather than an empty array when no key matches; otherwise every remaining match
    // is drained into the array.
    if(filtered.hasNext) {
      Some(filtered.toArraySeq)
    } else {
      None
    }
  }

  /**
   * Only the first matching pair is evaluated and returned; any later duplicates stay unread.
   */
  def keyValueOf(key: Value[QualifiedName])(implicit ctx : EvaluationContext): Option[KeyValuePair] = {
    val filtered = filter(key)
    val option: Option[KeyValuePair] = if(filtered.hasNext) {
      val kvp: KeyValuePair = filtered.next().evaluate
      Some(kvp)
    } else {
      None
    }
    option
  }


  def valueOf(key: Value[QualifiedName])(implicit ctx : EvaluationContext): Option[Value[_]] = {
    keyValueOf(key).map(_._2)
  }

  def attributesOf(key : Value[QualifiedName])(implicit ctx : EvaluationContext): Option[Value[NameSeq]] = {
    val filtered = filter(key)
    if (filtered.hasNext) {
      // Attributes come from the key of the first match, and only when that key is
      // AttributesCapable.
      val itemKey = filtered.next().evaluate._1
      itemKey match {
        case a: AttributesCapable => a.attributes
        case _ => None
      }
    } else {
      None
    }
  }

  def key(key : Value[QualifiedName])(implicit ctx : EvaluationContext): Option[Value[QualifiedName]] = {
    val filtered = filter(key)
    if (filtered.hasNext) {
      Some(filtered.next().evaluate._1)
    } else {
      None
    }
  }

  def countOf(key : Value[QualifiedName])(implicit ctx : EvaluationContext): Int = {
    val filtered = filter(key)
    if(filtered.hasNext) {
      // The count includes the match already buffered by hasNext, so keys a, b, a queried for a
      // give 2; this exhausts the source.
      filtered.length
    } else {
      0
    }
  }

  def toArraySeq(implicit ctx : EvaluationContext) : ArraySeq = {
    map((kv : Value[KeyValuePair]) => {
      val ekv = kv.evaluate
      // Each pair becomes its value wrapped together with its key, so the key stays reachable from
      // the array element.
      new AttributeDelegateValue(ekv._2, ekv._1)
    })
  }

  def filterNot(p : Value[KeyValuePair] => Boolean)(implicit ctx : EvaluationContext): ObjectSeq = filter(!p(_))

  def filter(p : Value[KeyValuePair] => Boolean)(implicit ctx : EvaluationContext): ObjectSeq = {
    val that = this
    new ObjectSeq {

      // A one-element lookahead: hasNext stores a match and sets the flag, so repeated hasNext
      // calls do not skip elements; next clears the flag.
      var nextValue: Value[KeyValuePair] = _
      var nextValueDefined: Boolean = false

      def hasNext: Boolean = {
        if (!nextValueDefined) {
          do {
            // Returning here leaves the flag false, so a later call asks the source again.
            if (!that.hasNext) return false
            nextValue = that.next().materialize
          } while (!p(nextValue))
          nextValueDefined = true
        }
        true
      }

      def next(): Value[KeyValuePair] =
        if (hasNext) {
          nextValueDefined = false
          nextValue
        } else Iterator.empty.next()

    }
  }

  override def descendants(implicit ctx : EvaluationContext): ArraySeq = {
    // Pairs are split by whether their evaluated value is a ValueContainer. The wrapped
    // non-container pairs come first, followed by what each container contributes through its own
    // descendants.
    val (containers, nonContainers) = partition(kv => kv.evaluate._2.evaluate.isInstanceOf[ValueContainer])
    val descendantsIterator = nonContainers.map(kv => AttributeDelegateValue(kv.evaluate)) ++ containers.flatMap(vc => {
      val container = vc.evaluate
      container._2.evaluate.asInstanceOf[ValueContainer].descendants :: AttributeDelegateValue(container)
    })
    ArraySeq(descendantsIterator)
  }

  def keys(implicit ctx : EvaluationContext): Iterator[Value[QualifiedName]] = map(_.evaluate._1)

  def contains(key: Value[QualifiedName])(implicit ctx : EvaluationContext): Boolean = filter(key).nonEmpty

  /**
   * Keys match when `key.isSimilarTo` the evaluated key of a pair, not only by equality.
   */
  protected def filter(key: Value[QualifiedName])(implicit ctx : EvaluationContext): ObjectSeq = filter(v => {
    key.isSimilarTo(v.evaluate._1)
  })

  def flatMap(f: Value[KeyValuePair] => GenTraversableOnce[Value[KeyValuePair]])(implicit ctx : EvaluationContext): ObjectSeq = {
    val that = this
    new ObjectSeq {
      // `cur` holds the iterator of the current `f` result; hasNext skips results that turn out
      // empty until one yields an item or the source ends.
      private var cur: Iterator[Value[KeyValuePair]] = Iterator.empty

      def hasNext: Boolean = {
        var found = false
        var done = false
        while (!found && !done) {
          if (cur.hasNext)
            found = true
          else if (!that.hasNext)
            done = true
          else
            cur = f(that.next()).toIterator
        }
        found
      }

      def next(): Value[KeyValuePair] =
        if (hasNext) cur.next() else Iterator.empty.next()
    }
  }

  def ++(that : => ObjectSeq) : ObjectSeq = {
    val lhs = this
    // Although `that` is by-name, it is forced here, so the right side is built when `++` is
    // called. Its items are read only after `lhs` is drained.
    val rhs = that
    new ObjectSeq {
      override def hasNext: Boolean = lhs.hasNext || rhs.hasNext

      override def next(): Value[KeyValuePair] = {
        if(lhs.hasNext) {
          lhs.next()
        } else {
          rhs.next()
        }
      }
    }
  }
}

object ObjectSeq {

  def empty = {
    new ObjectSeq {
      override def hasNext: Boolean = false

      // This throws the same exception type as the standard empty iterator.
      override def next(): Nothing = throw new NoSuchElementException("next on empty iterator")
    }
  }

  /**
   * The default cache is a new map on each call; passing one map to several sequences shares
   * cached values among them.
   */
  def apply(seq: Seq[Value[KeyValuePair]], kvpCache: mutable.Map[QualifiedName, Value[_]] = mutable.Map()) : ObjectSeq = {
      new SeqObjectSeq(seq, kvpCache)
  }

  def apply(value: Iterator[Value[KeyValuePair]]) : ObjectSeq = new IteratorObjectSeq(value)
}

class DynamicObjectSeq(val iterator : Iterator[Value[_]]) extends ObjectSeq {

  /**
   * Holds the pairs derived from the source item being read.
   */
  var currentIterator : Iterator[Value[KeyValuePair]] = Iterator.empty

  override def hasNext: Boolean = {
    if(!currentIterator.hasNext) {
      loadIterator()
    }
    currentIterator.hasNext
  }

  def loadIterator(): Unit = {
    // Source items are read until one yields a pair. A KeyValuePairValue yields itself; any other
    // value is coerced to an array, and each element is coerced to an object whose pairs are
    // flattened in.
    while (iterator.hasNext && !currentIterator.hasNext) {
      iterator.next() match {
        case kv : KeyValuePairValue => this.currentIterator = Seq(kv).toIterator
        case node : Value[_] =>
          val arr = ArrayType.coerce(node)(null).evaluate(null)
          this.currentIterator = arr.map((v : Value[_]) => {
            ObjectType.coerce(v)(null).evaluate(null)
          }).flatMap(_.toIterable)
      }
      currentIterator.hasNext
    }
  }

  override def next(): Value[KeyValuePair] = {
    if(hasNext){
      currentIterator.next()
    } else {
      Iterator.empty.next()
    }
  }
}

class IteratorObjectSeq(val iter : Iterator[Value[KeyValuePair]]) extends ObjectSeq {
  override def hasNext: Boolean = iter.hasNext

  override def next(): Value[KeyValuePair] = iter.next()

}

class SeqObjectSeq(seq : Seq[Value[KeyValuePair]], kvpCache: mutable.Map[QualifiedName, Value[_]]) extends ObjectSeq {
  val iter: Iterator[Value[KeyValuePair]] = seq.toIterator

  override def hasNext: Boolean = iter.hasNext

  override def next(): Value[KeyValuePair] = iter.next()

  /**
   * Returns the whole original seq, however far the iterator has advanced.
   */
  override def toSeq: Seq[Value[KeyValuePair]] = seq

  /**
    * Returns the value from the first [[KeyValuePair]] where the evaluated
    * representation of key is the same of the key argument.
    */
  override def valueOf(key: Value[QualifiedName])(implicit ctx : EvaluationContext): Option[Value[_]] = {
    // The cache is keyed by the evaluated name and matched exactly, while a miss falls back to the
    // similarity-based scan. That scan consumes `iter`, and only found values are stored, so a
    // missing name is scanned again on each call.
    val qName = key.evaluate
    val value: Option[Value[_]] = kvpCache.get(qName)
    if(value.isDefined) {
      value
    } else {
      val found: Option[Value[_]] = super.valueOf(key)
      if(found.isDefined) {
        kvpCache.put(qName, found.get)
      }
      found
    }
  }
}
