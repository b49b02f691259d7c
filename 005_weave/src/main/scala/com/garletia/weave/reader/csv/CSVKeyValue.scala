/*
 * Wraps a CSV column name as a key that evaluates to a qualified name with no namespace;
 * materializing returns the same instance.
 */
package com.garletia.weave.reader.csv

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.model.structure.QualifiedName
import com.garletia.weave.model.values.KeyValue

class CSVKeyValue(name : String) extends KeyValue with EmptyLocationCapable {
  override def evaluate(implicit ctx: EvaluationContext): QualifiedName = new QualifiedName(name, None)

  override def materialize(implicit ctx: EvaluationContext): KeyValue = this
}
