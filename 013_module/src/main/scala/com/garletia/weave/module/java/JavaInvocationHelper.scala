package com.garletia.weave.module.java

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.values.Value
import com.garletia.weave.module.pojo.writer.JavaWriter
import com.garletia.weave.module.pojo.writer.converter.JavaDataConverter

object JavaInvocationHelper {

  /**
    * Writes each argument as a Java object and converts it to the declared parameter class at the
    * same position, when it has a form of that class.
    */
  def transformArgumentsToJava(ctx: EvaluationContext, argTypes: Seq[Class[_]], args: Seq[Value[_]]): Seq[AnyRef] = {
    args.zipWithIndex.map {
      case (arg, index) =>
        val writer = JavaWriter(getClass.getClassLoader)
        writer.writeValue(arg)(ctx)
        val javaValue = writer.result
        (if (index < argTypes.size) JavaDataConverter.to(javaValue, None, argTypes(index)).getOrElse(javaValue) else javaValue).asInstanceOf[AnyRef]
    }
  }
}
