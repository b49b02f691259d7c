package com.garletia.weave.parser.ast

/**
  * A qualified name: local name and the namespace uri, if any.
  */
case class QName(name: String, ns: Option[String] = None) {

  /**
    * True when other has the same local name and, if this name has a namespace, the same one; a
    * name without namespace matches the name in any namespace.
    */
  def matches(other: QName): Boolean = name == other.name && (ns.isEmpty || ns == other.ns)
}
