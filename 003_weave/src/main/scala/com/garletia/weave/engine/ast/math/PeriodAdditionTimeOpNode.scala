/*
 * Handles period plus time by swapping the operands, so the OffsetTime is added to.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.ast.ValueNode

class PeriodAdditionTimeOpNode(lhs: ValueNode, rhs: ValueNode) extends TimeAdditionPeriodOpNode(rhs, lhs)
