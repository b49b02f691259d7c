/*
 * Type-check node over a child value that also acts as a function value.
 */
package com.garletia.weave.engine.ast.coercion

import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.types.Type
import com.garletia.weave.model.values.FunctionValue

class FunctionTypeCheckNode(expectedType: Type, c: ValueNode) extends TypeCheckNode(expectedType, c) with FunctionValue
