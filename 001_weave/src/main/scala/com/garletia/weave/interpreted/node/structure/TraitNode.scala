/*
 * Wraps a fixed trait as a literal node whose value references this node.
 */
package com.garletia.weave.interpreted.node.structure

import com.garletia.weave.model.traits.Trait
import com.garletia.weave.model.values.TraitValue

class TraitNode(v : Trait) extends LiteralValueNode[Trait] {
  val value = TraitValue(v, this)
}
