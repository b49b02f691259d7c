package com.garletia.weave.reader.pojo

import com.garletia.weave.model.values.NullValue

/**
 * Wraps a Java null; underlying returns null itself.
 */
class JavaNullValue(override val locationString: () => String) extends NullValue with JavaValue[Null]{

  override def underlying(): Any = null
}
