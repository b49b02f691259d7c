package com.garletia.weave.module

class InvalidModuleException(val name: String, val available: Seq[String]) extends RuntimeException {

  override def getMessage: String = s"Unknown data format `$name`. Available data formats are: ${available.map(x => s"`$x`").mkString(", ")}"
}
