/*
 * Contract for something called with argument values that yields a ValueNode; it declares an
 * abstract type T.
 */
package com.garletia.weave.engine

import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.Value

trait Invokable {
  type T

  def invoke(values: Value*): ValueNode
}
