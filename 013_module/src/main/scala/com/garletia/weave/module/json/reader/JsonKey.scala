/*
 * Object key read from JSON. The raw name becomes a QualifiedName with no namespace, built once on
 * first use and returned on every evaluation.
 */
package com.garletia.weave.module.json.reader

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.model.structure.QualifiedName
import com.garletia.weave.model.values.KeyValue

class JsonKey(name: String) extends JsonValue with KeyValue with EmptyLocationCapable {

  lazy val key: QualifiedName = new QualifiedName(name, None)

  override def evaluate(implicit ctx: EvaluationContext): QualifiedName = key

  override def materialize(implicit ctx: EvaluationContext): KeyValue = this
}
