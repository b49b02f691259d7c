/*
 * Lets a reader or writer accept named options: each raw value is looked up in the settings'
 * option map, converted to a setting value and stored, or rejected. A second trait gives
 * option-less components empty settings.
 */
package com.garletia.weave.module

import com.garletia.weave.module.option.{EmptySettings, Settings}
import com.garletia.weave.parser.location.Location

trait ConfigurableReaderWriter {
  val settings : Settings

  def setOption(location: Location, optionName:String, value:Any): Unit = {
    val options = settings.toModuleOptions().get(optionName)
    val option = options.map(_.toSettingValue(value, location))

    option match {
      case Some(optionValue) => settings.set(optionName, optionValue)
      case _ =>
        // For an unknown name, the error lists every valid option name, joined with commas.
        throw new RuntimeException(s"Invalid  property: '$optionName', available options are: ${settings.toModuleOptions().keySet.mkString(",")}")
    }
  }
}

trait NoConfigurationReaderWriter {
  val settings : EmptySettings = new EmptySettings
}
