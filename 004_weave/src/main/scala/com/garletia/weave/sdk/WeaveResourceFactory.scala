/*
 * Builds WeaveResource values from a string, file, stream, URL or compiled binary. Text is read in
 * full at once, and the url is the external form where one is known.
 */
package com.garletia.weave.sdk

import java.io.{File, InputStream}

import scala.io.Source

object WeaveResourceFactory {

  def fromContent(content : String) : WeaveResource = {
    // There is no origin, so the url is the fixed label Unknown.
    WeaveResource("Unknown",content)
  }

  def fromFile(file : File) : WeaveResource = {
    val source = Source.fromFile(file)
    try WeaveResource(file.toURI.toURL.toExternalForm, source.mkString) finally source.close()
  }

  def fromInputStream(url : String, content : InputStream) : WeaveResource = {
    // The caller's stream is read to the end but not closed here.
    WeaveResource(url, Source.fromInputStream(content).mkString)
  }

  /**
   * A compiled script: the binary file and the source it was compiled from.
   */
  def fromBinaryFile(binaryFile : File, sourceResource : WeaveResource) : BinaryWeaveResource = BinaryWeaveResource(binaryFile, sourceResource)

  def fromUrl(url : java.net.URL) : WeaveResource = {
    val stream = url.openStream()
    // The opened stream is closed even when reading fails.
    try WeaveResource(url.toExternalForm, Source.fromInputStream(stream).mkString) finally stream.close()
  }

}
