/*
 * Declares a sink for evaluated values in which every hook except writeValue and result defaults
 * to a no-op, so an implementation overrides only what its format needs.
 */
package com.garletia.weave.module.writer

import java.io.Closeable

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.values.Value
import com.garletia.weave.module.ConfigurableReaderWriter
import com.garletia.weave.parser.location.LocationCapable

trait Writer extends ConfigurableReaderWriter with Closeable {

  def startDocument(location : LocationCapable) : Unit = {}

  def defineNamespace(location : LocationCapable, prefix: String, uri: String) : Unit = {}

  def startHeader(location : LocationCapable) : Unit = {}

  def endHeader(location : LocationCapable) : Unit = {}

  def writeValue(value:Value[_])(implicit ctx:EvaluationContext) : Unit

  /**
   * DummyImplicit keeps this overload's erased signature apart from the curried abstract one,
   * which it calls with the explicit context.
   */
  def writeValue(value:Value[_], ctx:EvaluationContext)(implicit d: DummyImplicit) : Unit = writeValue(value)(ctx)

  def endDocument(location : LocationCapable) : Unit = {}

  def result : Any

  def flush() : Unit = {}
}
