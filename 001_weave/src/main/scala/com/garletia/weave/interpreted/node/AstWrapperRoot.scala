package com.garletia.weave.interpreted.node

import com.garletia.weave.interpreted.node.meta.{AstKeyWrapper, AstWrapper}
import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.{KeyValuePair, ObjectSeq}
import com.garletia.weave.model.values.{KeyValuePairValue, ObjectValue}
import com.garletia.weave.parser.location.Location

/**
 * The executable tree as an object with a single key, the root node, so a writer can print it.
 */
class AstWrapperRoot(root: AstNode) extends ObjectValue {
  override def evaluate(implicit ctx: EvaluationContext): ObjectSeq =
    ObjectSeq(Seq(KeyValuePairValue(KeyValuePair(new AstKeyWrapper(root, None), AstWrapper(root)), root)))

  override def location(): Location = root.location()
}
