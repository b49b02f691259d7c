package com.garletia.weave.engine

import com.garletia.weave.reader.Reader

/**
 * Supplies the readers for a run, each under a string key.
 */
trait ReadingContext {
  def readers: Map[String, Reader]
}
