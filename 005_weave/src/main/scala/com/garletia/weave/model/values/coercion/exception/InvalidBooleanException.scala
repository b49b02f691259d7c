/*
 * Reports a string that could not be coerced to a boolean at a source location, with the rejected
 * input quoted in the message.
 */
package com.garletia.weave.model.values.coercion.exception

import com.garletia.weave.model.types.{BooleanType, StringType}
import com.garletia.weave.parser.location.Location

class InvalidBooleanException(override val location: Location, val any : Any) extends UnsupportedTypeCoercionException(location, StringType, BooleanType, Some(s"""Cannot convert "${any.toString}" to a boolean"""))
