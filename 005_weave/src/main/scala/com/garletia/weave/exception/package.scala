package com.garletia.weave

/**
 * The runtime catches the coercion failure under this package; the class is the model's.
 */
package object exception {
  type UnsupportedTypeCoercionException = com.garletia.weave.model.values.coercion.exception.UnsupportedTypeCoercionException
}
