/*
 * Reader whose root is NullValue for every name, with no configuration and nothing to close.
 */
package com.garletia.weave.module.reader

import com.garletia.weave.model.values.NullValue
import com.garletia.weave.module.NoConfigurationReaderWriter

class NullReader extends Reader with NoConfigurationReaderWriter {

  override def root(name:String): NullValue = NullValue

  override def close(): Unit = {}
}
