/*
 * Reader whose root, for any name, is the null value.
 */
package com.garletia.weave.reader

import com.garletia.weave.engine.NoConfigurationReaderWriter
import com.garletia.weave.model.values.NullValue

class NullReader extends Reader with NoConfigurationReaderWriter {
  override def root(name: String): NullValue = NullValue
}
