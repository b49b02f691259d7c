package com.garletia.weave.runtime.exception

import com.garletia.weave.parser.exception.LocatableException
import com.garletia.weave.parser.location.Location

/**
  * Related to any kind of error that can happen at execution
  */
class ExecutionException(val location: Location) extends Exception with LocatableException
