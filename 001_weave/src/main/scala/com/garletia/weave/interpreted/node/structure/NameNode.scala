package com.garletia.weave.engine.ast.structure

import com.garletia.weave.engine.ast.LiteralValueNode
import com.garletia.weave.model.structure.QualifiedName
import com.garletia.weave.model.values.{NameValue, Value}

class LiteralNameNode(val keyName: StringNode) extends LiteralValueNode[QualifiedName] {
  /**
   * Built once at construction; a literal name never carries a namespace.
   */
  override val value: Value[QualifiedName] = NameValue(new QualifiedName(keyName.str, None), this)
}
