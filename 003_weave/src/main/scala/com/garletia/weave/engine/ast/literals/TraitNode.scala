package com.garletia.weave.engine.ast.literals

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast._
import com.garletia.weave.model.traits.Trait
import com.garletia.weave.model.values.TraitValue

class TraitNode(v:Trait) extends ValueNode with TraitValue{
  /**
    * Execute the node and returns the calculated
    * value of the execution.
    *
    */
  override def evaluate(implicit ctx: EvaluationContext): Trait = v

  /**
   * The node already serves as its own trait value, so materializing returns it rather than
   * building a new one.
   */
  override def materialize(implicit ctx: EvaluationContext): TraitValue = this
}
