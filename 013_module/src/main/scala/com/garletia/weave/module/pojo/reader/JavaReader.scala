package com.garletia.weave.module.pojo.reader

import com.garletia.weave.module.NoConfigurationReaderWriter
import com.garletia.weave.model.values.Value
import com.garletia.weave.module.reader.Reader

class JavaReader(rootValue : Any) extends Reader with NoConfigurationReaderWriter {
  var value : JavaValue[_] = _
  override def root(name: String): Value[_] = {
    // The root is built on the first call only; later calls return it and ignore their name.
    if( value == null){
      value = JavaValue(rootValue, () => name)
    }
    value
  }

  /**
   * The Java object belongs to the caller, so nothing is closed.
   */
  override def close(): Unit = {}
}
