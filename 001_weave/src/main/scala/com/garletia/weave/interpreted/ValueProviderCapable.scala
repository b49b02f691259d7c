/*
 * Declares lookup of a variable's value by numeric slot, returning an `Option`.
 */
package com.garletia.weave.interpreted

import com.garletia.weave.model.values.Value

trait ValueProviderCapable {
  def getVariable(slot: Int): Option[Value[_]]
}
