/*
 * Coerces the right operand to a time zone, then reuses DateTimeRightShiftTimeZoneOpNode to move
 * the left date-time into that zone.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.coercion.TimeZoneTypeCoercionNode

class DateTimeRightShiftAnyOpNode(lhs: ValueNode, rhs: ValueNode) extends DateTimeRightShiftTimeZoneOpNode(lhs, new TimeZoneTypeCoercionNode(rhs))
