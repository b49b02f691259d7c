/*
 * Wraps any value handled as a Mule TypedValue in a MuleTypedValue, evaluating the location thunk
 * immediately.
 */
package com.garletia.weave.el

import com.garletia.weave.module.pojo.reader.{JavaValue, JavaValueMapper}
import org.mule.runtime.api.metadata.TypedValue

class MuleTypedValueConverter extends JavaValueMapper {

  override def javaType: Class[_] = classOf[TypedValue[_]]

  override def map(value: Any, loc: () => String): JavaValue[_] = {
    new MuleTypedValue(value.asInstanceOf[TypedValue[Any]], loc())
  }
}
