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

/**
 * The content is the source's; the tree is read from the binary file.
 */
case class BinaryWeaveResource(binaryFile : java.io.File, sourceResource : WeaveResource) extends WeaveResource {

  override def url() : String = binaryFile.toURI.toURL.toExternalForm

  override def content() : String = sourceResource.content()
}
