/*
 * Provides single-pass value sequences for the evaluator. ArraySeq is an Iterator over Value
 * instances, and its combinators return new ArraySeq instances that pull lazily from the receiver,
 * so consuming a result also consumes its source. The companion and the closing classes build
 * sequences from a Seq, an Iterator or a Range. Since all of these share one cursor, apply, slice
 * and descendants move it forward as a side effect.
 */
package com.garletia.weave.model.structure

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.Type
import com.garletia.weave.model.values.{KeyValuePairValue, NumberValue, Value, ValueContainer}
import spire.math.Number

import scala.collection.GenTraversableOnce

trait ArraySeq extends Iterator[Value[_]] with ValueContainer
{
  /**
   * Steps forward index elements and returns the next one, consuming the iterator, so a second
   * call counts from the new position. Example: on [a,b,c], apply(1) skips a, returns b and leaves
   * c.
   */
  def apply(index : Int) : Value[_] = {
    var i = 0
    while( i < index && hasNext) {
      next()
      i+=1
    }

    if ( hasNext ) next() else throw new IndexOutOfBoundsException(s"Index $index is out of bounds.")
  }

  def map(f: Value[_] => Value[_])(implicit ctx : EvaluationContext) : ArraySeq =
  {
    new LazyMapArraySeq(this, f, ctx)
  }

  override def descendants(implicit ctx : EvaluationContext): ArraySeq = {
    // The non-containers come first in the result, followed by what each container expands to.
    val (containers, nonContainers) = partition(_.evaluate.isInstanceOf[ValueContainer])
    val descendantsIterator = nonContainers ++ containers.flatMap {
      vc => vc.evaluate.asInstanceOf[ValueContainer].descendants :: vc
    }
    ArraySeq(descendantsIterator)
  }

  def map(f: Value[_] => KeyValuePairValue): ObjectSeq = {
    val that = this
    new ObjectSeq {
      override def next(): KeyValuePairValue = f(that.next())

      override def hasNext: Boolean = that.hasNext
    }
  }

  def filterNot(p: Value[_] => Boolean)(implicit ctx : EvaluationContext): ArraySeq = filter { !p(_) }

  def filter(p: Value[_] => Boolean)(implicit ctx : EvaluationContext): ArraySeq = {
    val that = this
    new ArraySeq {
      // hd holds an element already pulled and accepted; hdDefined keeps repeated hasNext calls
      // from skipping it.
      private var hd: Value[_] = _
      private var hdDefined: Boolean = false

      def hasNext: Boolean = hdDefined || {
        do {
          if (!that.hasNext) return false
          // Each element is materialized before testing. Example: source [1,2,3] with an even test
          // pulls 1, rejects it, then pulls 2 and caches it.
          hd = that.next().materialize
        } while (!p(hd))
        hdDefined = true
        true
      }

      def next() = if (hasNext) { hdDefined = false; hd } else Iterator.empty.next()
    }
  }

  def filter(p: Type)(implicit ctx : EvaluationContext): ArraySeq = {
    val that = this
    new ArraySeq {
      private val it = that.collect {
        case v if v.valueType.isInstanceOf(p) => v
      }

      override def next(): Value[_] = it.next

      override def hasNext: Boolean = it.hasNext
    }
  }

  def flatMap(f: Value[_] => GenTraversableOnce[Value[_]])(implicit ctx : EvaluationContext): ArraySeq = {
    val that = this
    new ArraySeq {
      private var cur: Iterator[Value[_]] = Iterator.empty

      def hasNext: Boolean = cur.hasNext || {
        // Loops past elements whose mapped result is empty, so hasNext is false only once the
        // source is exhausted.
        while (!cur.hasNext) {
          if (!that.hasNext) return false
          cur = f(that.next()).toIterator
        }
        true
      }

      def next() = if (hasNext) cur.next() else Iterator.empty.next()
    }
  }

  def ++ (that: ArraySeq): ArraySeq = {
    val lhs = this
    new ArraySeq {
      override def hasNext: Boolean = lhs.hasNext || that.hasNext

      override def next(): Value[_] = if ( lhs.hasNext ) lhs.next() else that.next()
    }
  }
  def ++ (that: Value[_]): ArraySeq = {
    val lhs = this
    new ArraySeq {
      // first lets the appended value be yielded once, after lhs runs out.
      private var first = true
      override def hasNext: Boolean = lhs.hasNext || first

      override def next(): Value[_] = if ( lhs.hasNext ) lhs.next() else {
        first = false
        that
      }
    }
  }

  /**
   * Prepends that: the first next returns it, then lhs follows.
   */
  def +++ (that: Value[_]): ArraySeq = {
    val lhs = this
    new ArraySeq {
      private var first = true
      override def hasNext: Boolean = lhs.hasNext || first

      override def next(): Value[_] = if ( first ) {
        first = false
        that
      } else lhs.next()
    }
  }

  override def slice(from: Int, until: Int) : ArraySeq = {
    // A negative from is clamped to zero, and the drop runs now, at call time. Example: slice(2,5)
    // over [a,b,c,d,e,f] drops a and b, then yields c, d, e.
    val lo = math.max(from, 0)
    var toDrop = lo
    val other = this

    while (toDrop > 0 && other.hasNext) {
      other.next()
      toDrop -= 1
    }

    new ArraySeq {
      // If until is at most lo, remaining is not positive and nothing is yielded.
      private var remaining = until - lo

      def hasNext = remaining > 0 && other.hasNext
      def next() =
        if (remaining > 0)
        {
          remaining -= 1
          other.next()
        }
        else Iterator.empty.next()
    }
  }
}

object ArraySeq {
  def apply(s : Seq[Value[_]]) = new SeqArrayValue(s)
  def apply(iter : Iterator[Value[_]]) = new IteratorArraySeq(iter)
  def apply(r: Range) = new RangeArraySeq(r)

  /**
    * The empty ArraySeq.
    */
  val empty = new ArraySeq {
    override def hasNext: Boolean = false

    override def next() = throw new NoSuchElementException("next on empty iterator")

    override def length: Int = 0
    override def size: Int = 0
  }


}

class RangeArraySeq(r: Range) extends ArraySeq {
  val iter = r.iterator

  /**
   * Wraps each Int of the range as a NumberValue on demand.
   */
  override def next(): Value[_] = NumberValue(Number(iter.next()))

  override def hasNext: Boolean = iter.hasNext
}

class LazyMapArraySeq(that: ArraySeq, f: (Value[_]) => Value[_], ctx: EvaluationContext) extends ArraySeq {
  override def next(): Value[_] = f(that.next())

  override def hasNext: Boolean = that.hasNext

}

class IteratorArraySeq(iter: Iterator[Value[_]]) extends ArraySeq {
  override def hasNext: Boolean = iter.hasNext

  override def next(): Value[_] = iter.next()
}

class SeqArrayValue(seq : Seq[Value[_]]) extends ArraySeq {
  val iter = seq.iterator

  override def next(): Value[_] = iter.next()

  override def hasNext: Boolean = iter.hasNext

  /**
   * toSeq, apply and size read the wrapped Seq, so they ignore iteration progress and, unlike the
   * trait's apply, consume nothing.
   */
  override def toSeq: Seq[Value[_]] = seq

  override def apply(index: Int): Value[_] = seq(index)

  override def size: Int = seq.size
}
