package com.garletia.weave.engine.ast.selectors

import com.garletia.weave.engine.ExecutionException
import com.garletia.weave.model.location.Location

class IndexOutOfBoundsException(override val location: Location, val idx: Int, val max: Int) extends ExecutionException(location) {
  override def getMessage(): String = {
    // max is shown as an inclusive bound: idx 5, max 3 gives "[0..3]".
    s"Index $idx is out of bounds. Boundary is defined as [0..${max}]."
  }
}
