/*
 * An execution error that carries the script source location where it arose.
 */
package com.garletia.weave.interpreted.debugger.server

import com.garletia.weave.exception.ExecutionException
import com.garletia.weave.parser.location.Location

/**
 * Takes message first but passes location first to ExecutionException.
 */
class InvalidScriptException(message: String, location: Location) extends ExecutionException(location, message) {

}
