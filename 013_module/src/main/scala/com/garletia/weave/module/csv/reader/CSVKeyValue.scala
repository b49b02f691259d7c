/*
 * Wraps a CSV column name as a key value for the model.
 */
package com.garletia.weave.module.csv.reader

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.model.structure.QualifiedName
import com.garletia.weave.model.values.KeyValue

class CSVKeyValue(name : String) extends KeyValue with EmptyLocationCapable {
  /**
   * Builds a qualified name from the column name, with no namespace, on each call.
   */
  override def evaluate(implicit ctx: EvaluationContext): T = QualifiedName(name, None)

  override def materialize(implicit ctx: EvaluationContext): KeyValue = this
}
