/*
 * Execution error for a division by zero, with a fixed message and the failing source location.
 */
package com.garletia.weave.module.core.exceptions

import com.garletia.weave.exception.ExecutionException
import com.garletia.weave.parser.location.Location

class DivisionByZeroException(override val location: Location) extends ExecutionException(location, "Division by zero")
