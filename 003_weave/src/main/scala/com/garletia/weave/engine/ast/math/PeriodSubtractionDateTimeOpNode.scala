/*
 * Period minus date-time reuses the date-time node with swapped operands.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.ast.ValueNode

class PeriodSubtractionDateTimeOpNode(lhs: ValueNode, rhs: ValueNode) extends DateTimeSubtractionPeriodOpNode(rhs,lhs)
