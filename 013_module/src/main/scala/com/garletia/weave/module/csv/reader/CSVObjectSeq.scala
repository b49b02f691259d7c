/*
 * Exposes one parsed CSV record as an object sequence keyed by column labels. Iteration pairs each
 * entry from the supplied iterator with the label at a running position. Lookups by key go through
 * a label-to-columns map and read csv.entries directly, so they never advance the iterator. A key
 * whose column lies past the record's entries yields no value.
 */
package com.garletia.weave.module.csv.reader

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure._
import com.garletia.weave.model.values._
import com.garletia.weave.module.csv.reader.parser.{CSVEntry, CSVRecord}

class CSVObjectSeq(csv: CSVRecord, val valuePairIterator: Iterator[CSVEntry]) extends ObjectSeq {

  /**
    * Index for labels
    */
  private var index = 0

  /**
    * The columns of each label, in order; a repeated label has several.
    */
  private lazy val headersWithIndex: Map[String, Array[(String, Int)]] = csv.labels.zipWithIndex.groupBy(_._1)

  override def next(): KeyValuePairValue = {
    // The n-th call pairs the n-th entry from the iterator with the n-th label; index moves on
    // only after the pair is built.
    val result = new CSVKeyValuePairValue(csv.labels(index), valuePairIterator.next())
    index += 1
    result
  }

  override def hasNext: Boolean = valuePairIterator.hasNext

  override def valueOf(key: Value[QualifiedName])(implicit ctx: EvaluationContext): Option[Value[_]] = {
    headersWithIndex.get(key.evaluate.name) match {
      case Some(x) =>
        // A repeated label resolves to its first column: labels a,b,a map "a" to [(a,0),(a,2)], so
        // entries(0) is returned.
        val index = x.head._2
        // A record shorter than the label list gives None here instead of an index error.
        if (csv.entries.length > index) {
          Some(new CSVStringValue(csv.entries(index)))
        } else {
          None
        }
      case None => None
    }
  }

  override def keyValueOf(key: Value[QualifiedName])(implicit ctx: EvaluationContext): Option[KeyValuePair] = {
    valueOf(key).map(value => new KeyValuePair(key, value))
  }

  override protected def filter(key: Value[QualifiedName])(implicit ctx: EvaluationContext): ObjectSeq = {
    val selectedValue = valueOf(key)
    if(selectedValue.isDefined) {
      // The result holds at most one pair, taken from the key's first column.
      ObjectSeq(Seq(KeyValuePairValue(new KeyValuePair(key, selectedValue.get))))
    } else {
      ObjectSeq.empty
    }
  }

  override def allValuesOf(key: Value[QualifiedName])(implicit ctx: EvaluationContext): Option[ArraySeq] = {
    headersWithIndex.get(key.evaluate.name) match {
      case None => None
      case Some(x) =>
        val labelIterator = x.iterator
        Some(new ArraySeq {
          // Value fetched by hasNext and not yet returned by next
          private var value : Value[_] = _

          override def hasNext: Boolean = {
            // One value is buffered so repeated hasNext calls don't skip columns. Columns come in
            // ascending order, so the first one past the entries ends the sequence; for "a" with
            // two entries only entries(0) is produced.
            if(value == null) {
              if (labelIterator.hasNext) {
                val index = labelIterator.next()._2
                if (csv.entries.length > index) {
                  value = new CSVStringValue(csv.entries(index))
                  true
                } else {
                  false
                }
              } else {
                false
              }
            } else {
              true
            }
          }

          override def next(): Value[_] = {
            if(hasNext) {
              val result = value
              value = null
              result
            } else {
              throw new NoSuchElementException("next on empty iterator")
            }
          }
        })
    }
  }

  override def attributesOf(key: Value[QualifiedName])(implicit ctx: EvaluationContext): Option[Value[NameSeq]] = None

  override def countOf(key: Value[QualifiedName])(implicit ctx: EvaluationContext): Int = {
    // Counts label occurrences, not entries present: "a" above gives 2 even for a two-entry
    // record.
    headersWithIndex.get(key.evaluate.name).map(_.length).getOrElse(0)
  }

  override def contains(key: Value[QualifiedName])(implicit ctx: EvaluationContext): Boolean = {
    headersWithIndex.get(key.evaluate.name).isDefined
  }
}
