/*
 * Presents one parsed CSV record as an object value whose keys are the record's labels and whose
 * values are its entries. Each call to evaluate builds a one-pass sequence that walks the entries
 * and pairs each one with the label at the same position. When the record has duplicate labels,
 * name lookups answer type, count and presence from the label list alone. Otherwise they also
 * resolve the first matching label's entry into a string value. The location is taken from the
 * first entry.
 */
package com.garletia.weave.reader.csv

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.location.{Location, UnknownLocation}
import com.garletia.weave.model.structure.{ArraySeq, ObjectSeq}
import com.garletia.weave.model.types.{StringType, Type}
import com.garletia.weave.model.values._
import com.garletia.weave.reader.csv.parser.CSVRecord

class CSVObjectValue(csv: CSVRecord) extends ObjectValue {

  override def evaluate(implicit ctx: EvaluationContext): T = {
    // A fresh iterator and index are made on each evaluate call, so every returned sequence is
    // independent; the index keeps labels and entries in step.
    val valuePairIterator = csv.entries.iterator
    var index = 0
    if (csv.hasDuplicateLabels) {
      new ObjectSeq {
        override def next(): KeyValuePairValue = {
          // Labels are read by the same position as the entry, so the label list must have at
          // least as many items as the entries.
          val result = new CSVKeyValuePairValue(csv.labels(index), valuePairIterator.next())
          index += 1
          result
        }

        override def hasNext: Boolean = valuePairIterator.hasNext

        override def valueTypeOf(key: NameValue)(implicit ctx: EvaluationContext): Option[Type] = {
          csv.labels.indexOf(key.evaluate.name) match {
            case -1 => None
            case _ => Some(StringType)
          }
        }

        override def attributesOf(key: NameValue)(implicit ctx: EvaluationContext): Option[AttributesValue] = None

        override def countOf(key: NameValue)(implicit ctx: EvaluationContext): Int = {
          // Counts every repeated label, e.g. labels a, b, a with key a gives 2.
          val sameName = csv.labels.filter(s => s == key.evaluate.name)
          sameName.size
        }

        override def contains(key: NameValue)(implicit ctx: EvaluationContext): Boolean = {
          csv.labels.indexOf(key.evaluate.name) match {
            case -1 => false
            case _ => true
          }
        }
      }
    } else {
      new ObjectSeq {
        override def next(): KeyValuePairValue = {
          val result = new CSVKeyValuePairValue(csv.labels(index), valuePairIterator.next())
          index += 1
          result
        }

        override def hasNext: Boolean = valuePairIterator.hasNext

        override def valueTypeOf(key: NameValue)(implicit ctx: EvaluationContext): Option[Type] = {
          csv.labels.indexOf(key.evaluate.name) match {
            case -1 => None
            case _ => Some(StringType)
          }
        }

        override def valueOf(key: NameValue)(implicit ctx: EvaluationContext): Option[Value] = {
          // indexOf takes the first match, e.g. labels name, age and key age give index 1, so
          // entries(1) is wrapped.
          csv.labels.indexOf(key.evaluate.name) match {
            case -1 => None
            case matchedIndex =>
              val value = csv.entries(matchedIndex)
              Some(new CSVStringValue(value))
          }
        }

        override def allValuesOf(key: NameValue)(implicit ctx: EvaluationContext): Option[ArraySeq] = {
          csv.labels.indexOf(key.evaluate.name) match {
            case -1 => None
            case matchedIndex =>
              // Yields the matched entry exactly once
              val arr = new ArraySeq {
                private var first = true

                // True only until next has been called once.
                override def hasNext: Boolean = first

                override def next(): Value = {
                  val value = new CSVStringValue(csv.entries(matchedIndex))
                  first = false
                  value
                }
              }
              Some(arr)
          }

        }

        override def attributesOf(key: NameValue)(implicit ctx: EvaluationContext): Option[AttributesValue] = None

        override def countOf(key: NameValue)(implicit ctx: EvaluationContext): Int = {
          // With no duplicate labels a name matches at most once, so the count is 0 or 1.
          csv.labels.indexOf(key.evaluate.name) match {
            case -1 => 0
            case _ => 1
          }
        }

        override def contains(key: NameValue)(implicit ctx: EvaluationContext): Boolean = {
          csv.labels.indexOf(key.evaluate.name) match {
            case -1 => false
            case _ => true
          }
        }

        override def hasDuplicateKeys: Boolean = false
      }
    }
  }

  override def location(): Location = {
    // Falls back to UnknownLocation for an empty record, where entries(0) would fail.
    if (csv.entries.nonEmpty) csv.entries(0).location() else UnknownLocation
  }

  /**
   * Returns itself; evaluate still builds a new sequence on every call.
   */
  override def materialize(implicit ctx: EvaluationContext): ObjectValue = this

}
