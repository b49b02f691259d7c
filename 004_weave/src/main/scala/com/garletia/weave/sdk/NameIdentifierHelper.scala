package com.garletia.weave.sdk

import com.garletia.weave.parser.ast.variables.NameIdentifier

object NameIdentifierHelper {

  def toWeaveFilePath(name: NameIdentifier) : String = {
    // Each :: becomes a path separator, e.g. a::b::C gives a/b/C.wev.
    s"${name.name.replaceAll("::", "/")}.wev"
  }
}
