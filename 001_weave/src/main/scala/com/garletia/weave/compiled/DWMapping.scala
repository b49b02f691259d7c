/*
 * Contract for a compiled mapping, where calling execute() runs it and yields the resulting Value.
 */
package com.garletia.weave.compiled

import com.garletia.weave.model.values.Value

trait DWMapping {
  def execute():Value[_]
}
