/*
 * Handles period plus date-time by swapping the operands, so the date-time is added to.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.ast.ValueNode

class PeriodAdditionDateTimeOpNode(lhs: ValueNode, rhs: ValueNode) extends DateTimeAdditionPeriodOpNode(rhs, lhs)
