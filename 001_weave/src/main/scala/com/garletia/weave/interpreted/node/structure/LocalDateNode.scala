/*
 * Wraps a LocalDate literal in a node whose value keeps the date and a reference back to this
 * node.
 */
package com.garletia.weave.interpreted.node.structure

import com.garletia.weave.model.values.LocalDateValue
import org.threeten.bp.LocalDate

class LocalDateNode(v : LocalDate) extends LiteralValueNode[LocalDate] {
  val value: LocalDateValue = LocalDateValue(v, this)
}
