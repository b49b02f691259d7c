/*
 * Base exception for runtime errors, carrying the location where they occurred.
 */
package com.garletia.weave.engine

import com.garletia.weave.LocatableException
import com.garletia.weave.model.location.Location

class ExecutionException(val location: Location) extends LocatableException
