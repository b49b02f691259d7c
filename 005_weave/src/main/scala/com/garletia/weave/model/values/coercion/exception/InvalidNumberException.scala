/*
 * Reports a string that could not be coerced to a number at a source location, quoting the
 * rejected input.
 */
package com.garletia.weave.model.values.coercion.exception

import com.garletia.weave.model.types.{NumberType, StringType}
import com.garletia.weave.parser.location.Location

class InvalidNumberException(override val location: Location, val any : Any) extends UnsupportedTypeCoercionException(location, StringType, NumberType, Some(s"""Cannot convert "${any.toString}" to a number"""))
