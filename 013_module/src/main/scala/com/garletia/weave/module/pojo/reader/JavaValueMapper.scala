package com.garletia.weave.module.pojo.reader

import java.util.ServiceLoader

import scala.collection.JavaConversions._

/**
  * Used to supply a external custom java value mapper it must be declared as a SPI interface.
  */
trait JavaValueMapper {

  /**
    * The java type handled by this mapper
    *
    * @return the class of the handled java type
    */
  def javaType: Class[_]

  /**
    * Map the value with the proper java value wrapper
    *
    * @param loc   location string for error reporting
    * @param value value to wrappe
    * @return
    */
  def map(value: Any, loc: () => String): JavaValue[_]
}

object JavaValueMapper {

  /**
   * Providers are discovered once, on first use.
   */
  lazy val valueMappers = ServiceLoader.load(classOf[JavaValueMapper], getClass.getClassLoader).iterator().toSeq

  def map(value: Any)(implicit loc: () => String): Option[JavaValue[_]] = {
    if (valueMappers.isEmpty) {
      return None
    }
    valueMappers.find { typeMapper =>
      // Matches when the mapper's javaType is the value's runtime class or a supertype of it; the
      // first match in load order wins.
      typeMapper.javaType.isAssignableFrom(value.getClass)
    } match {
      case Some(mapper) => Some(mapper.map(value, loc))
      case None => None
    }
  }

}
