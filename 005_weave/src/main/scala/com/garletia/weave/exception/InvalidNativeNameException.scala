/*
 * Located execution error that keeps its own message; the base constructor receives only the
 * location.
 */
package com.garletia.weave.exception

import com.garletia.weave.parser.location.Location

class InvalidNativeNameException(message : String, location : Location) extends ExecutionException(location){
  override def getMessage = message
}
