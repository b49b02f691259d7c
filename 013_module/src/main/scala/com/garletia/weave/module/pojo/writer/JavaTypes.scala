package com.garletia.weave.module.pojo.writer

import com.garletia.weave.model.types.{ArrayType, StringType, Type}

object JavaTypes {

  /**
   * Extends ArrayType under the separate name "iterator".
   */
  val iteratorType = Type.extend("iterator", ArrayType)

  /**
   * The name of a Java enum constant is read as a string.
   */
  val enumType = Type.extend("enum", StringType)

}
