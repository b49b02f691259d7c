/*
 * Turns a weave value into a plain Java object by writing it through a JavaWriter bound to the
 * given class loader.
 */
package com.garletia.weave.mule

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.values.Value
import com.garletia.weave.module.pojo.writer.{ChildEvaluationContext => ChildExecutionContext, JavaWriter}

package object function {

  def toJava(classLoader : ClassLoader, location : LocationCapable, ctx: EvaluationContext, functionArgument: Value[_]): Any = {
    val javaWriter = JavaWriter(classLoader)
    val internalExecutionContext = new ChildExecutionContext(javaWriter, ctx)
    // The document must be started before the value is written, and ended before result is read.
    javaWriter.startDocument(location)
    javaWriter.writeValue(functionArgument, internalExecutionContext)
    javaWriter.endDocument(location)
    javaWriter.result
  }

}
