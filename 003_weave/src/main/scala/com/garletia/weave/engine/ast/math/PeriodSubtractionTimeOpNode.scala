/*
 * Period minus time reuses the time node with swapped operands.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.ast.ValueNode

class PeriodSubtractionTimeOpNode(lhs: ValueNode, rhs: ValueNode) extends TimeSubtractionPeriodOpNode(rhs,lhs)
