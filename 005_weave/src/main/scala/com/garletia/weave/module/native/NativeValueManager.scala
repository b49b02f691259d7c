/*
 * Resolves a prefixed native name to a function. It finds, among the service-loaded
 * NativeValueProvider implementations, the one whose name equals the prefix, and asks it for the
 * local part. Each lookup failure becomes an InvalidNativeNameException that carries the name's
 * location.
 */
package com.garletia.weave.module.native

import java.util.ServiceLoader

import com.garletia.weave.exception.InvalidNativeNameException
import com.garletia.weave.model.values.FunctionValue
import com.garletia.weave.parser.ast.variables.NameIdentifier

import scala.collection.JavaConversions._

object NativeValueManager {

  /**
   * Loaded with the provider trait's own class loader and iterated lazily on every lookup.
   */
  val nativeModules = ServiceLoader.load(classOf[NativeValueProvider], classOf[NativeValueProvider].getClassLoader)

  def getValue(name : NameIdentifier) : FunctionValue = {
    if(name.isLocalReference){
      throw new InvalidNativeNameException(s"Native name ${name.name} should have a module prefix.", name.location)
    }
    val moduleName = name.parent.get.name
    // If several providers share a name, the first one found wins.
    nativeModules.iterator().find(_.name == moduleName) match {
      case Some(x) => x.getValue(name.localName.name) match {
        case Some(x) => x
        case None => throw new InvalidNativeNameException(s"Unable to find native value ${name.localName.name} at module ${name.parent.get.name}.", name.location)
      }
      case None => throw new InvalidNativeNameException(s"Unable to find native module ${name.parent.get.name}.", name.location)
    }
  }

}
