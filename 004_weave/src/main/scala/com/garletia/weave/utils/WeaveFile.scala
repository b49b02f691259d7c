package com.garletia.weave.utils

/**
 * The extensions of script files and of their compiled (binary) form.
 */
object WeaveFile {

  val fileExtension: String = ".wev"

  val binaryFileExtension: String = ".wevb"
}
