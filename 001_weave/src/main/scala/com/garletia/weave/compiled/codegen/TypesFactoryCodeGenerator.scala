package com.garletia.weave.compiled.codegen

import com.helger.jcodemodel.JCodeModel
import com.garletia.weave.runtime.utils.TypesFactory

/**
 * Emits static calls on TypesFactory, so types and schemas are built when the generated code runs.
 */
class TypesFactoryCodeGenerator(cm:JCodeModel) {

  val TypesFactory = cm.directClass(classOf[TypesFactory].getName)

  def schema() : SchemaBuilder = {
    new SchemaBuilder(TypesFactory.staticInvoke("schema"))
  }
}
