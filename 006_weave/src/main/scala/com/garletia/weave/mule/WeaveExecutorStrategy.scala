/*
 * Contract for running a compiled weave script against a Mule event, readers and variables,
 * producing a WeaveExecutorResult.
 */
package com.garletia.weave.mule

import com.garletia.weave.runtime.{ExecutableWeave => Engine}
import com.garletia.weave.model.values.Value
import com.garletia.weave.module.reader.Reader
import org.mule.api.MuleEvent

trait WeaveExecutorStrategy {

  def execute(muleEvent: MuleEvent, engine: Engine, readers: Map[String, Reader], variableContext: Map[String, Value[_]], defaultEncoding: String): WeaveExecutorResult

}
