/*
 * Period minus local date reuses the date node with swapped operands.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.ast.ValueNode

class PeriodSubtractionLocalDateOpNode(lhs: ValueNode, rhs: ValueNode) extends LocalDateSubtractionPeriodOpNode(rhs,lhs)
