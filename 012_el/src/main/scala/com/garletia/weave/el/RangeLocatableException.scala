/*
 * Runtime exceptions that carry an error location: a start/end offset range or a single offset,
 * plus location text.
 */
package com.garletia.weave.el

class RangeLocatableException(val startOffset: Int, val endOffset: Int, val locationString:String) extends RuntimeException {

}

class SimpleLocatableException(val offset: Long, val locationString:String) extends RuntimeException {

  override def getMessage(): String = super.getMessage
}
