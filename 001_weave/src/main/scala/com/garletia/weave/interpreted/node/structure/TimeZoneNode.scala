/*
 * Wraps a fixed ZoneOffset as a literal node whose TimeZoneValue refers back to this node.
 */
package com.garletia.weave.interpreted.node.structure

import com.garletia.weave.model.values.TimeZoneValue
import org.threeten.bp.ZoneOffset

class TimeZoneNode(v:ZoneOffset) extends LiteralValueNode[ZoneOffset]{
  val value: TimeZoneValue = TimeZoneValue(v, this)
}
