/*
 * Literal node whose value is a fixed URI, wrapped once when the node is built.
 */
package com.garletia.weave.interpreted.node.structure

import java.net.URI

import com.garletia.weave.model.values.UriValue

class UriNode(val v : URI) extends LiteralValueNode[URI] {

  override val value = UriValue(v, this)
}

object UriNode {

  /**
   * URI.create throws IllegalArgumentException on a malformed string.
   */
  def apply(uri: String) = new UriNode(URI.create(uri))
}
