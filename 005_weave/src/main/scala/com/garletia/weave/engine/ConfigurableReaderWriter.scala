/*
 * Lets a reader or writer take named options: setOption finds the option under that name in the
 * settings' module options, converts the raw value through it, and stores the result in the same
 * settings.
 */
package com.garletia.weave.engine

import com.garletia.weave.module.option._
import com.garletia.weave.parser.ast.capabilities.location.Location

trait ConfigurableReaderWriter {

  val settings: Settings

  def setOption(location: Location, optionName: String, value: Any): Unit = {
    val options = settings.toModuleOptions.get(optionName)
    options.map(_.toSettingValue(value, location)) match {
      case Some(optionValue) =>
        settings.set(optionName, optionValue)
      // An unknown name fails with the list of every known option name.
      case _ => throw new RuntimeException(s"Invalid  property: '$optionName', available options are: ${settings.toModuleOptions.keySet.mkString(",")}")
    }
  }
}

trait NoConfigurationReaderWriter {
  val settings: EmptySettings = new EmptySettings()
}
