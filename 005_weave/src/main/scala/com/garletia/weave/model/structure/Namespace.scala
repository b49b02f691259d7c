package com.garletia.weave.model.structure

/**
 * Represents a namespace in markup languages
 * @param prefix The prefix for the element
 * @param uri The namespace URI
 */
case class Namespace(prefix: String, uri : String) {

  /**
   * Both prefix and uri must match; a null prefix throws here.
   */
  override def equals(obj: scala.Any): Boolean = {
    obj match {
      case namespace: Namespace => prefix.equals(namespace.prefix) && uri.equals(namespace.uri)
      case _ => false
    }
  }

  /**
   * Seeded with -1: 37 * (37 * -1 + prefix hash) + uri hash, overflow wrapping.
   */
  override def hashCode(): Int = {
    var result = -1
    result = 37 * result + prefix.hashCode()
    result = 37 * result + uri.hashCode()
    result
  }
}
