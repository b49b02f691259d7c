package com.garletia.weave.model.types

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.values.Value

object Types {
  /**
   * Evaluates and check that all the provided [[Value]]s are of the expected [[Type]]s by
   * the [[Type.accepts]] method
   *
   * @param expectedTypes The expected types for checking
   * @param values The [[Value]]s to evaluate
   * @param ctx The current [[EvaluationContext]]
   * @return true if for every position of both [[Seq]]s the type in that position of expectedTypes, then the object in that position of values is of the specified type. If the expectedTypes are more than values only the ones that correspond to values items will be evaluated and the rest will be ignored.
   */
  def validate(expectedTypes : Seq[Type], values : Array[Value[Any]])(implicit ctx : EvaluationContext): Boolean = {
    var index = 0
    var matchesTypes = true
    // Checking stops at the first value its type rejects. Entries beyond the shorter of the two
    // sequences are never checked, so either side being empty yields true.
    while(expectedTypes.length > index && values.length > index && matchesTypes) {
      val expectedType = expectedTypes(index)
      val actualValue = values(index)
      if(!expectedType.accepts(actualValue)) {
        matchesTypes = false
      }
      index = index + 1
    }
    matchesTypes
  }
}
