/*
 * Handles period plus local time by swapping the operands, so the time is added to.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.ast.ValueNode

class PeriodAdditionLocalTimeOpNode(lhs: ValueNode, rhs: ValueNode) extends LocalTimeAdditionPeriodOpNode(rhs, lhs)
