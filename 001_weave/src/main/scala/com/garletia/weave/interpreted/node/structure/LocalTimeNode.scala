/*
 * Node for a LocalTime literal, whose value wraps the time together with this node.
 */
package com.garletia.weave.interpreted.node.structure

import com.garletia.weave.model.values.LocalTimeValue
import org.threeten.bp.LocalTime

class LocalTimeNode(v : LocalTime) extends LiteralValueNode[LocalTime] {
  val value = LocalTimeValue(v,this)
}
