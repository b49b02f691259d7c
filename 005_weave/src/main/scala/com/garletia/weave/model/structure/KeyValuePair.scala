/*
 * Holds a qualified-name value together with a value of any type.
 */
package com.garletia.weave.model.structure

import com.garletia.weave.model.values.Value

case class KeyValuePair(_1 : Value[QualifiedName],_2 : Value[_]) extends Product2[Value[QualifiedName], Value[_]] {
  /**
   * Only another KeyValuePair can compare equal.
   */
  override def canEqual(that: Any): Boolean = that.isInstanceOf[KeyValuePair]
}
