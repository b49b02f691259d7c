package com.garletia.weave.sdk

trait WeaveResource {

  def url() : String
  def content() : String
}

object WeaveResource {

  /**
   * Returns the concrete case class, so callers get structural equality and copy.
   */
  def apply(url : String, content : String) : DefaultWeaveResource = DefaultWeaveResource(url, content)
}

case class DefaultWeaveResource(url : String, content : String) extends WeaveResource
