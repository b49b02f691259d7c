/*
 * Declares cdata as a named extension of String and lists it.
 */
package com.garletia.weave.module.xml.writer

import com.garletia.weave.model.types.{StringType, Type}

object XmlTypes {

  val cdataType = Type.extend("cdata", StringType)

  def types: Seq[Type] = Seq(cdataType)
}
