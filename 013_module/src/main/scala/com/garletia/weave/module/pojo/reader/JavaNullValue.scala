/*
 * Represents a Java null as a null value that keeps its location.
 */
package com.garletia.weave.module.pojo.reader

import com.garletia.weave.model.values.NullValue

class JavaNullValue(implicit override val locationString: () => String) extends NullValue with JavaValue[Null]{

  override def underlying(): Any = null
}
