/*
 * Reuses the date-then-time node with the operands swapped, so either order gives the same local
 * date-time.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.ast._

class LocalTimeAppendLocalDateOpNode(lhs: ValueNode, rhs: ValueNode) extends LocalDateAppendLocalTimeOpNode(rhs, lhs)
