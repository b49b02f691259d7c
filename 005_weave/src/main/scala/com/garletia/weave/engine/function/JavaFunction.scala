/*
 * Contract for a named callable that exposes parameter names, return media type and idempotence.
 */
package com.garletia.weave.engine.function

trait JavaFunction {

  def name() : String

  def invoke(args : Array[AnyRef]): AnyRef

  def params() : Array[String]

  def returnMediaType() : String

  def idempotent() : Boolean
}
