/*
 * Matches values against a trait evaluated at match time, and exposes the trait node and function
 * node as a two-element product.
 */
package com.garletia.weave.interpreted.node.pattern

import com.garletia.weave.interpreted.ExecutionContext
import com.garletia.weave.interpreted.node.ValueNode
import com.garletia.weave.model.traits.Trait
import com.garletia.weave.model.values.{TraitPattern, _}

class TraitPatternNode(pattern : ValueNode[Trait], val function : ValueNode[(Seq[Value[_]] => Value[_])]) extends PatternNode with Product2[ValueNode[_], ValueNode[_]] {

  override def _1: ValueNode[_] = pattern

  override def matches(value: Value[_])(implicit ctx: ExecutionContext) : Boolean = {
    // The trait is evaluated again on each call, using the current context.
    val typeNode = pattern.execute(ctx)
    new TraitPattern(typeNode).matches(value)(ctx)
  }

  override def _2: ValueNode[_] = function
}
