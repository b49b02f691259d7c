/*
 * Declares an object whose private implicit conversion wraps any Int in Some.
 */
package com.garletia.weave.cafebabe

import scala.language.implicitConversions

object ByteCodes {

  private implicit def intToOptionInt(i: Int): Some[Int] = Some(i)

}
