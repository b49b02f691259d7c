/*
 * Builds a name literal from a string node, whose value is a QualifiedName made from that string's
 * text with None as the second argument.
 */
package com.garletia.weave.interpreted.node.structure

import com.garletia.weave.model.structure.QualifiedName
import com.garletia.weave.model.values.{NameValue, Value}

class LiteralNameNode(val keyName: StringNode) extends LiteralValueNode[QualifiedName] {
  override val value: Value[QualifiedName] = NameValue(new QualifiedName(keyName.str, None), this)
}
