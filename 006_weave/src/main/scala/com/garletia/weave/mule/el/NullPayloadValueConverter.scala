/*
 * Maps Mule NullPayload objects to the reader's null value and passes along the location supplier.
 */
package com.garletia.weave.mule.el

import com.garletia.weave.module.pojo.reader.{JavaNullValue, JavaValue, JavaValueMapper}
import org.mule.transport.NullPayload

class NullPayloadValueConverter extends JavaValueMapper {
  override def javaType: Class[_] = classOf[NullPayload]

  override def map(value: Any, loc: () => String): JavaValue[_] = new JavaNullValue()(loc)
}
