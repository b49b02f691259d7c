/*
 * Adapts an ArraySeq to a java.util.Iterator that converts elements lazily: each next call runs a
 * fresh JavaWriter over one element with the shared class loader and context and returns its
 * result. equals advances both iterators in step until a mismatch or the end, so neither can be
 * reused afterward.
 */
package com.garletia.weave.module.pojo.writer

import java.util.Iterator

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.values.Value

import scala.collection.JavaConversions

class JavaWriterIterator(classLoader: ClassLoader, context: EvaluationContext, seq: ArraySeq) extends Iterator[Any] {

  override def hasNext(): Boolean = seq.hasNext

  override def next(): Any = {
    val next = seq.next()
    val writer = new JavaWriter(classLoader)
    writer.writeValue(next)(context)
    writer.result
  }

  override def remove(): Unit = throw new UnsupportedOperationException("Remove operation is not supported.")

  // Consumes the remaining elements to compute the hash
  override def hashCode(): Int = {
    var result: Int = 1
    JavaConversions.asScalaIterator(this).foreach(element => {
      // Follows the java.util.List hash formula; for element hashes 2 and 3 it gives 31*(31*1+2)+3
      // = 1026.
      result = 31 * result + (if (element == null) 0
      else element.hashCode())
    })
    result
  }

  override def equals(that: Any): Boolean = that match {
    case thatIterator: Iterator[_] =>
      while (hasNext) {
        if (!thatIterator.hasNext)
          return false
        val nextValue: Any = next()
        val thatNextValue: Any = thatIterator.next()
        if (!java.util.Objects.equals(nextValue, thatNextValue))
          return false
      }
      !thatIterator.hasNext
    case _ => false
  }
}
