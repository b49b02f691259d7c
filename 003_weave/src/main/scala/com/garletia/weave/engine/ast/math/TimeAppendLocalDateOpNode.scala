/*
 * Reuses the date-then-offset-time node with the operands swapped, so either order gives the same
 * zoned date-time.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.ast._

class TimeAppendLocalDateOpNode(lhs: ValueNode, rhs: ValueNode) extends LocalDateAppendTimeOpNode(rhs, lhs)
