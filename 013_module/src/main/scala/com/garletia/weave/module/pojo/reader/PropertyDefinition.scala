package com.garletia.weave.module.pojo.reader

import java.lang.reflect.Method

import com.garletia.weave.module.pojo.reader.BeanConstants._

/**
  * A bean property of a class, reached through its public getter and setter.
  */
class PropertyDefinition(val name: String, clazz: Class[_]) {

  private lazy val capitalized = NameGenerator.capitalizeJavaConvention(name)

  lazy val readMethod: Option[Method] = clazz.getMethods.find(m =>
    m.getParameterTypes.isEmpty && (m.getName == GET_PREFIX + capitalized || m.getName == IS_PREFIX + capitalized))

  lazy val writeMethod: Option[Method] = clazz.getMethods.find(m =>
    m.getParameterTypes.length == 1 && m.getName == SET_PREFIX + capitalized)

  /**
    * The type of the property, from its getter or else its setter; a property with neither fails
    * with IllegalStateException.
    */
  def classType(): Class[_] = {
    if (readMethod.isDefined) readMethod.get.getReturnType
    else if (writeMethod.isDefined) writeMethod.get.getParameterTypes()(0)
    else throw new IllegalStateException(s"No property `$name` in ${clazz.getName}")
  }

  def read(bean: Any): Any = {
    readMethod.getOrElse(throw new IllegalStateException(s"No getter for `$name` in ${clazz.getName}")).invoke(bean)
  }
}
