/*
 * Turns a JSON member name into a key value whose qualified name is what evaluation returns.
 * Materializing returns itself.
 */
package com.garletia.weave.reader.json

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.model.structure.QualifiedName
import com.garletia.weave.model.values.KeyValue

class JsonKey(name: String) extends JsonValue with KeyValue with EmptyLocationCapable {

  /**
   * Built on first access and then reused, so every evaluation returns the same QualifiedName
   * instance.
   */
  lazy val key = new QualifiedName(name, None)

  override def evaluate(implicit ctx: EvaluationContext): T = key

  override def materialize(implicit ctx: EvaluationContext): KeyValue = this
}
