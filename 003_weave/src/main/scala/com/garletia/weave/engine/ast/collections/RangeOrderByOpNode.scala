/*
 * Orders a range by coercing it to an array and reusing the array ordering, including the index
 * argument and the kept attributes.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.ast.coercion.ArrayTypeCoercionNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.functions.FunctionNode
import com.garletia.weave.model.values.RangeValue

class RangeOrderByOpNode(lhs: ValueNode with RangeValue, rhs: FunctionNode) extends ArrayOrderByOpNode(new ArrayTypeCoercionNode(lhs), rhs)
