package com.garletia.weave.mule.reader

import com.garletia.weave.module.NoConfigurationReaderWriter
import com.garletia.weave.model.values.Value
import com.garletia.weave.module.reader.Reader

class ReusableReader(reader: Reader, countdown: Int) extends Reader with NoConfigurationReaderWriter {

  var totalAmount = 0
  var readerInitialized = false

  override def root(name: String): Value[_] = {
    readerInitialized = true
    reader.root(name)
  }

  // The shared reader is only closed once it has been closed countdown times
  override def close(): Unit = {
    totalAmount = totalAmount + 1
    // Only the countdown-th close acts, and only if root was ever called; otherwise the wrapped
    // reader stays open.
    if (totalAmount == countdown && readerInitialized) {
      reader.close()
    }
  }
}
