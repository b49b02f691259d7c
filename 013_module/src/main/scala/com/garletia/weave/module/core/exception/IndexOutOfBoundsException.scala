/*
 * Runtime error for an out-of-range index that carries the source location, the index and the
 * upper bound.
 */
package com.garletia.weave.module.core.exception

import com.garletia.weave.exception.ExecutionException
import com.garletia.weave.parser.location.Location

class IndexOutOfBoundsException(override val location: Location, val idx: Int, val max: Int) extends ExecutionException(location) {
  override def getMessage(): String = {
    // For idx 5 and max 3 the message states the boundary as [0..3].
    s"Index $idx is out of bounds. Boundary is defined as [0..${max}]."
  }
}
