/*
 * Node for a LocalDateTime literal, whose value wraps the date-time together with a reference back
 * to this node.
 */
package com.garletia.weave.interpreted.node.structure

import com.garletia.weave.model.values.LocalDateTimeValue
import org.threeten.bp.LocalDateTime

class LocalDateTimeNode(v : LocalDateTime) extends LiteralValueNode[LocalDateTime] {
  val value = LocalDateTimeValue(v,this)
}
