/*
 * Evaluation context tied to one writer, whose logging service is taken from the parent context.
 */
package com.garletia.weave.module.pojo.writer

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.service.LoggingService
import com.garletia.weave.module.writer.Writer

class ChildEvaluationContext(wr : Writer, parent : EvaluationContext) extends EvaluationContext {
  override def close(): Unit = {
    // The writer is closed before the base context's own close runs.
    wr.close()
    super.close()
  }

  override def loggingService: LoggingService = parent.loggingService
}
