package com.garletia.weave.engine.ast.structure

import com.garletia.weave.engine.ast.LiteralValueNode
import com.garletia.weave.model.values.LocalDateValue
import org.threeten.bp.LocalDate

class LocalDateNode(v : LocalDate) extends LiteralValueNode[LocalDate] {
  /**
   * Built once at construction; every read returns this same instance.
   */
  val value: LocalDateValue = LocalDateValue(v, this)
}
