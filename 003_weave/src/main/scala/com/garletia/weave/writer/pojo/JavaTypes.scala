package com.garletia.weave.writer.pojo

import com.garletia.weave.model.types.{ArrayType, Type}

object JavaTypes {

  /**
   * Extends ArrayType under the separate name "iterator".
   */
  val iteratorType = Type.extend("iterator", ArrayType)

}
