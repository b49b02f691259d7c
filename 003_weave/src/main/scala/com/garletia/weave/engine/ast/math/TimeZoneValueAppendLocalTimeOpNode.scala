/*
 * Reuses the time-then-offset node with the operands swapped, so an offset placed first gives the
 * same offset time.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.ast._

class TimeZoneValueAppendLocalTimeOpNode(lhs: ValueNode, rhs: ValueNode) extends LocalTimeAppendTimeZoneOpNode(rhs, lhs)
