package com.garletia.weave.engine.ast.structure

import com.garletia.weave.engine.ast.LiteralValueNode
import com.garletia.weave.model.values.TimeZoneValue
import org.threeten.bp.ZoneOffset

class TimeZoneNode(v:ZoneOffset) extends LiteralValueNode[ZoneOffset]{
  /**
   * Built once with the node and given this node, so every read returns the same instance.
   */
  val value: TimeZoneValue = TimeZoneValue(v, this)
}
