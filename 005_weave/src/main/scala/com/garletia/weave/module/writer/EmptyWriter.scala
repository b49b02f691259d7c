package com.garletia.weave.module.writer

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.values.Value
import com.garletia.weave.module.NoConfigurationReaderWriter

/**
  * The writer of a context that only evaluates: it writes nothing.
  */
object EmptyWriter extends Writer with NoConfigurationReaderWriter {

  override def writeValue(value: Value[_])(implicit ctx: EvaluationContext): Unit = {}

  override def result: Any = null

  override def close(): Unit = {}
}
