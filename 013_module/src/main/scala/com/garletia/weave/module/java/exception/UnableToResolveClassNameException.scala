/*
 * Signals at runtime, with its source location, that a class name could not be resolved.
 */
package com.garletia.weave.module.java.exception

import com.garletia.weave.exception.ExecutionException
import com.garletia.weave.parser.location.WeaveLocation

class UnableToResolveClassNameException(className: String, location: WeaveLocation) extends ExecutionException(location, s"Unable to resolve class $className")
