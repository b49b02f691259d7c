package com.garletia.weave.parser.ast

/**
  * A qualified name: local name and the namespace uri, if any.
  */
case class QName(name: String, ns: Option[String] = None)
