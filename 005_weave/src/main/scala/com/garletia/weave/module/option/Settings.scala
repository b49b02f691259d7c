package com.garletia.weave.module.option

/**
  * The options of a reader or writer. Each option is held in a var of the same name, which starts
  * at the option's default and is changed through set.
  */
class Settings {

  def toModuleOptions(): Map[String, ModuleOption] = Map()

  toModuleOptions().values.foreach(option => set(option.name, option.defaultValue))

  /**
    * Stores the value in the var named after the option, through its setter.
    */
  def set(name: String, value: Any): Unit = {
    getClass.getMethods.find(m => m.getName == name + "_$eq" && m.getParameterCount == 1) match {
      case Some(setter) => setter.invoke(this, value.asInstanceOf[AnyRef])
      case None => throw new IllegalArgumentException(s"Unable to set option `$name` on ${getClass.getName}")
    }
  }
}

class EmptySettings extends Settings
