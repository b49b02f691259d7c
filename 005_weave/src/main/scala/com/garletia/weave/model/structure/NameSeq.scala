package com.garletia.weave.model.structure

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.AttributesType
import com.garletia.weave.model.values.{KeyValuePairValue, NameValue, NameValuePairValue, Value}

import scala.collection.GenTraversableOnce

trait NameSeq extends Iterator[NameValuePairValue] {

  /**
   * Lazy: f runs on an element only when next is called.
   */
  def map(f: NameValuePairValue => NameValuePairValue): NameSeq = {
    val that = this
    new NameSeq {
      override def hasNext: Boolean = that.hasNext

      override def next(): NameValuePairValue = f(that.next())
    }
  }

  def map(f: (NameValuePairValue) => KeyValuePairValue): ObjectSeq = {
    val that = this
    new ObjectSeq {
      override def hasNext: Boolean = that.hasNext

      override def next(): KeyValuePairValue = f(that.next())
    }
  }

  def map(f: (NameValuePairValue) => Value[_]): ArraySeq = {
    val that = this
    new ArraySeq {
      override def hasNext: Boolean = that.hasNext

      override def next(): Value[_] = f(that.next())
    }
  }

  /**
    * <p/>
    * The negation of the `filter` operation.
    * <p/>
    * Note: may not terminate for infinite-sized collections.
    *
    * @param p the predicate used to test elements.
    * @return a new ``pair`` consisting of all elements of this $coll that do not satisfy the given
    *         predicate `p`. The order of the elements is preserved.
    */
  override def filterNot(p: (NameValuePairValue) => Boolean): NameSeq = filter(!p(_))

  override def filter(p: (NameValuePairValue) => Boolean): NameSeq = {
    val that = this
    new NameSeq {
      var hd: NameValuePairValue = _
      var hdDefined: Boolean = false

      // hd buffers one matching element so repeated hasNext calls do not pull more from the
      // source; hdDefined stays true until next hands it out.
      override def hasNext: Boolean = hdDefined || {
        do {
          if (!that.hasNext) return false
          hd = that.next()
        } while (!p(hd))
        hdDefined = true
        true
      }

      // Clearing the flag before returning lets the following hasNext search for the next match;
      // when none is left, Iterator.empty.next() throws NoSuchElementException.
      override def next(): NameValuePairValue = if (hasNext) {
        hdDefined = false
        hd
      } else Iterator.empty.next()
    }
  }

  def keys(implicit ctx: EvaluationContext): Iterator[Value[QualifiedName]] = this.map(_.evaluate._1)

  /**
   * Both contains and keyCount consume this sequence, so it cannot be iterated again afterwards.
   */
  def contains(key: NameValue)(implicit ctx: EvaluationContext): Boolean = this.filter(key).nonEmpty

  def keyCount(key: NameValue)(implicit ctx: EvaluationContext): Int = this.filter(key).size

  def filter(key: NameValue, autowrap: Boolean = false)(implicit ctx: EvaluationContext): NameSeq = {
    this.filter { v =>
      key.isSimilarTo(v.evaluate._1)
    }
  }

  /**
   * The first pair whose name is similar to the key; the pairs before it are consumed.
   */
  def keyValueOf(key: Value[QualifiedName])(implicit ctx: EvaluationContext): Option[NameValuePair] = {
    this.find(v => key.isSimilarTo(v.evaluate._1)).map(_.evaluate)
  }

  /**
    *
    * <p/>
    * Builds a new ``pair`` by applying a function to all elements of this $coll
    * and using the elements of the resulting ``pair``s.
    *
    * @param f the function to apply to each element.
    * @return a new ``pair`` resulting from applying the given ``pair``-valued function
    *         `f` to each element of this $coll and concatenating the results.
    */
  def flatMap(f: (NameValuePairValue) => GenTraversableOnce[NameValuePairValue]): NameSeq = {
    val that = this
    new NameSeq {
      private var cur: Iterator[NameValuePairValue] = Iterator.empty

      override def hasNext: Boolean = {
        // Loops because f may return an empty collection; such elements add nothing and the next
        // source element is tried.
        while (!cur.hasNext) {
          if (!that.hasNext) return false
          cur = f(that.next()).toIterator
        }
        true
      }

      override def next(): NameValuePairValue = (if (hasNext) cur else Iterator.empty).next()
    }
  }

  def ++(that: => NameSeq): NameSeq = {
    val lhs = this
    // Although that is by-name, it is evaluated as soon as ++ is called, not when lhs runs out.
    val rhs = that
    new NameSeq {
      override def hasNext: Boolean = lhs.hasNext || rhs.hasNext

      override def next(): NameValuePairValue = if (lhs.hasNext) lhs.next() else rhs.next()
    }
  }
}


object NameSeq {

  def empty = new NameSeq() {
    override def hasNext: Boolean = false

    override def next() = throw new NoSuchElementException("next on empty iterator")
  }

  def apply(seq: Seq[NameValuePairValue]) = new SeqNameSeq(seq)

}

class SeqNameSeq(seq: Seq[NameValuePairValue]) extends NameSeq {
  private val iter = seq.iterator
  private val origSeq = seq

  override def hasNext: Boolean = iter.hasNext

  override def next(): NameValuePairValue = iter.next()

  /**
   * Returns the whole original sequence, including elements already taken by next.
   */
  override def toSeq: Seq[NameValuePairValue] = origSeq
}

class DynamicNameSeq(iterator: Iterator[Value[_]]) extends NameSeq {
  var currentIterator: Iterator[NameValuePairValue] = Iterator.empty

  override def hasNext: Boolean = {
    if (!currentIterator.hasNext) {
      loadIterator()
    }
    currentIterator.hasNext
  }

  // Advances through the source values until one yields name/value pairs
  def loadIterator(): Unit = {
    // Stops at the first source value that yields at least one pair, or when the source runs out,
    // leaving currentIterator empty.
    while (iterator.hasNext && !currentIterator.hasNext) {
      iterator.next() match {
        // A pair is yielded as is; any other value is coerced to attributes and its pairs are
        // iterated.
        case v: NameValuePairValue =>
          currentIterator = Seq(v).toIterator
        case v: Value[_] =>
          currentIterator = AttributesType.coerce(v)(null).evaluate(null)
      }
      currentIterator.hasNext
    }
  }

  override def next(): NameValuePairValue = if (hasNext) currentIterator.next() else Iterator.empty.next()
}
