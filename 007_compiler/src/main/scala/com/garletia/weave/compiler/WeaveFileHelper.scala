/*
 * Recursively walks a directory tree depth-first and returns every regular file ending in .dwl, in
 * the order listFiles gives them.
 */
package com.garletia.weave.compiler

import java.io._

object WeaveFileHelper {

  val WEAVE_FILE_EXTENSION: String = ".dwl"

  def collectWeaveFiles(baseDirectory: File): Seq[File] = {
    // listFiles() yields null when the path is not a readable directory
    baseDirectory.listFiles() match {
      case a: Array[File] => a flatMap {
        case f if f.isDirectory => collectWeaveFiles(f)
        case f if f.isFile =>
          f.getName match {
            // The match is case-sensitive, so "main.DWL" is skipped.
            case name if name.endsWith(WEAVE_FILE_EXTENSION) => Seq(f)
            case _ => Seq.empty
          }
        case _ => Seq.empty
      }
      case _ => Seq.empty
    }
  }
}
