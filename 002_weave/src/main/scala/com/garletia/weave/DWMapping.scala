/*
 * Declares a mapping contract: a single execute method that yields some Value.
 */
package com.garletia.weave

import com.garletia.weave.model.values.Value

trait DWMapping {
  def execute(): Value[_]
}
