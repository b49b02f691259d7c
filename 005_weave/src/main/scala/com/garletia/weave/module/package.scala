package com.garletia.weave

/**
  * Older code names the data formats by their former names.
  */
package object module {
  type Module = DataFormat
  val ModuleManager = DataFormatManager
  type JavaModule = pojo.JavaDataFormat
  val JavaModule = pojo.JavaDataFormat
}
