/*
 * Contract for a named module of native functions, looked up by local name.
 */
package com.garletia.weave.module.native

import com.garletia.weave.model.values.FunctionValue

trait NativeValueProvider {

  def name() : String

  def getValue(name : String) : Option[FunctionValue]
}
