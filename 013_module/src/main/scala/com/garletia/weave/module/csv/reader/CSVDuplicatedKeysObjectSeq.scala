package com.garletia.weave.module.csv.reader

import com.garletia.weave.model.structure.ObjectSeq
import com.garletia.weave.model.values.KeyValuePairValue
import com.garletia.weave.module.csv.reader.parser.{CSVEntry, CSVRecord}

/**
  * The pairs of a record whose header repeats a label. Lookups walk the pairs in order, so each
  * column of a repeated label is found.
  */
class CSVDuplicatedKeysObjectSeq(csv: CSVRecord, val valuePairIterator: Iterator[CSVEntry]) extends ObjectSeq {

  private var index = 0

  override def next(): KeyValuePairValue = {
    val result = new CSVKeyValuePairValue(csv.labels(index), valuePairIterator.next())
    index += 1
    result
  }

  override def hasNext: Boolean = valuePairIterator.hasNext
}
