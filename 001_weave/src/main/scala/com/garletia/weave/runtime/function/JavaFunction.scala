/*
 * Describes a host-side function by name, parameters, invocation and result media type.
 */
package com.garletia.weave.runtime.function

trait JavaFunction {
  def name(): String

  def invoke(args: Array[Object]): Object

  def params(): Array[String]

  def returnMediaType(): String

  def idempotent(): Boolean

}
