/*
 * Presents one CSV record as an object value whose fields come from the record's entries.
 */
package com.garletia.weave.module.csv.reader

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.values.ObjectValue
import com.garletia.weave.module.csv.reader.parser.CSVRecord
import com.garletia.weave.parser.location.{Location, UnknownLocation}

class CSVObjectValue(csv: CSVRecord) extends ObjectValue {

  override def evaluate(implicit ctx: EvaluationContext): T = {
    // Each evaluate takes a fresh iterator, so each evaluation walks the entries from the start.
    val valuePairIterator = csv.entries.iterator
    if(csv.hasDuplicateLabels) {
      new CSVDuplicatedKeysObjectSeq(csv, valuePairIterator)
    } else {
      new CSVObjectSeq(csv, valuePairIterator)
    }
  }

  override def location(): Location = {
    csv.entries.length > 0 match {
      // A record with no entries has no entry to take a location from.
      case false => UnknownLocation
      case true => csv.entries(0).location
    }
  }

  override def materialize(implicit ctx: EvaluationContext): ObjectValue = this
}
