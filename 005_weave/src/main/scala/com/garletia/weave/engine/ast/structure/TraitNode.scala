/*
 * Wraps a Trait as a literal node whose TraitValue, built once at construction, refers back to
 * this node.
 */
package com.garletia.weave.engine.ast.structure

import com.garletia.weave.engine.ast.LiteralValueNode
import com.garletia.weave.model.traits.Trait
import com.garletia.weave.model.values.TraitValue

class TraitNode(v:Trait) extends LiteralValueNode[Trait]{
  val value = TraitValue(v, this)
}
