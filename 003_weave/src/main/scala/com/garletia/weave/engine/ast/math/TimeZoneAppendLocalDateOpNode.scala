/*
 * Reuses the date-then-zone node with the operands swapped, so a zone placed first still gives the
 * start of that day.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.ast._

class TimeZoneAppendLocalDateOpNode(lhs: ValueNode, rhs: ValueNode) extends LocalDateAppendTimeZoneOpNode(rhs, lhs)
