/*
 * Builds dotted and indexed paths that tell where a Java value sits, as deferred strings or as
 * input locations.
 */
package com.garletia.weave.module.pojo.reader

import com.garletia.weave.parser.location.InputLocation

object JavaLocation {

  def propertyAccess(expr : () => String, propertyName : String) : () => String = {
    () => s"${expr()}.$propertyName"
  }

  /**
   * The parent string is built only when the result is called; for example, "root" and 2 give
   * "root[2]".
   */
  def indexAccess(expr : () => String, index : Int) : () => String = {
    () => s"${expr()}[$index]"
  }

}
class JavaLocation(path : String) extends InputLocation{

  override def name: String = path

  override def locationString: String = path

  def child(subPath : String) = new JavaLocation(s"$path.$subPath")

  def child(index : Int) = new JavaLocation(s"$path[$index]")

}
