package com.garletia.weave.sdk

import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.utils.WeaveFile

object NameIdentifierHelper {

  def toWeaveFilePath(name : NameIdentifier) : String = toWeaveFilePath(name, "/")

  def toWeaveFilePath(name : NameIdentifier, separator : String) : String = {
    // Each :: becomes a path separator, e.g. a::b::C gives a/b/C.wev.
    s"${name.name.replace(NameIdentifier.SEPARATOR, separator)}${WeaveFile.fileExtension}"
  }

  /**
   * The identifier of a path relative to its source folder, without the extension: a/b/C.wev
   * gives a::b::C.
   */
  def fromWeaveFilePath(path : String) : NameIdentifier = {
    NameIdentifier(path.replaceAll("\\.[^./\\\\]*$", "").split("[/\\\\]").filter(_.nonEmpty).mkString(NameIdentifier.SEPARATOR))
  }
}
