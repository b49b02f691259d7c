package com.garletia.weave.writer

/**
  * Mixin for a writer that uses buffers.
  */
trait BufferedWriter {

  /**
   * Size the writer uses for its buffers.
   */
  def bufferSize(): Int

}
