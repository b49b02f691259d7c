/*
 * Coerces the left operand to a date-time, then reuses DateTimeRightShiftTimeZoneOpNode to move it
 * into the right operand's zone.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.coercion.DateTimeTypeCoercionNode

class AnyRightShiftTimeZoneOpNode(lhs: ValueNode, rhs: ValueNode) extends DateTimeRightShiftTimeZoneOpNode(new DateTimeTypeCoercionNode(lhs), rhs)
