/*
 * Reuses the date-time-then-zone node with the operands swapped, so the zone may come first.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.ast._

class TimeZoneAppendLocalDateTimeOpNode(lhs: ValueNode, rhs: ValueNode) extends LocalDateTimeAppendTimeZoneOpNode(rhs, lhs)
