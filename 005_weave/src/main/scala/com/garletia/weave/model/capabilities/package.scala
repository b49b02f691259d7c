package com.garletia.weave.model

/**
 * Older code names the location trait here; it is the one of `parser.location`.
 */
package object capabilities {
  type LocationCapable = com.garletia.weave.parser.location.LocationCapable
}
