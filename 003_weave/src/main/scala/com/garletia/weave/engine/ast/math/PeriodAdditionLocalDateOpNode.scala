/*
 * Handles period plus local date by swapping the operands, so the date is added to.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.ast.ValueNode

class PeriodAdditionLocalDateOpNode(lhs: ValueNode, rhs: ValueNode) extends LocalDateAdditionPeriodOpNode(rhs, lhs)
