package com.garletia.weave.module.pojo.reader

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.QualifiedName
import com.garletia.weave.model.values.KeyValue
import com.garletia.weave.parser.location.Location

/**
 * locationString is called only when location() is requested, building a new JavaLocation each
 * time.
 */
class JavaStringKeyValue(name : String, val locationString : () => String) extends KeyValue {
  /**
   * Built once, with no namespace, so every evaluate returns the same QualifiedName.
   */
  lazy val kv = QualifiedName(name, None)

  /**
    * Evaluates the value as an actual Value.
    * This methods may perform actual transformations on the data therefore the EvaluationContext is required.
    *
    * @param ctx Context of evaluation to access functions and variables
    * @return Actual value
    */
  override def evaluate(implicit ctx: EvaluationContext): QualifiedName = {
    kv
  }

  /**
    * Location in user code where this value was defined
    */
  override def location(): Location = new JavaLocation(locationString())
}
