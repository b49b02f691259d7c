/*
 * Location-tagged execution error naming a class that could not be found; inside this package it
 * shadows java.lang.ClassNotFoundException.
 */
package com.garletia.weave.writer.pojo

import com.garletia.weave.engine._
import com.garletia.weave.model.location.Location

class ClassNotFoundException(location: Location, val sourceClass: String) extends ExecutionException(location) {
  override def getMessage(): String = s"Not able to found class '${sourceClass}'"
}
