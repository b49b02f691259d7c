package com.garletia.weave.model.structure

import com.garletia.weave.model.values.Value

/**
  *
  * @param _1 the name of the element
  * @param _2 the value of the element
  */
case class NameValuePair(_1 : Value[QualifiedName],_2 : Value[_]) extends Product2[Value[QualifiedName], Value[_]] {
  /**
   * Only another NameValuePair can compare equal, never a KeyValuePair with the same elements.
   */
  override def canEqual(that: Any): Boolean = that.isInstanceOf[NameValuePair]
}
