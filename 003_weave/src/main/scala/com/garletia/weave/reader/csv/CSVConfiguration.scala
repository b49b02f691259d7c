/*
 * Adds separator, quote, escape and header options to a configurable reader or writer, storing
 * them in one CSVSettings instance; option names it does not recognise pass to the next setOption
 * up the trait chain.
 */
package com.garletia.weave.reader.csv

import com.garletia.weave.engine.ConfigurableReaderWriter
import com.garletia.weave.model.location.Location
import com.garletia.weave.model.types.{BooleanType, StringType, Type}
import com.garletia.weave.reader.csv.parser.CSVSettings

trait CSVConfiguration extends ConfigurableReaderWriter {

  val csvOptions: Map[String, Type] = Map(
    "separator" -> StringType,
    "quote" -> StringType,
    "escape" -> StringType,
    "header" -> BooleanType
  )

  val csvSettings = new CSVSettings

  override def validOptions(): Map[String, Type] = csvOptions ++ super.validOptions()

  override def setOption(location: Location, optionName: String, value: Any): Unit = optionName match {
    // Only the first character of the value's text is kept, so ";;" sets the separator to ';'.
    case "separator" => csvSettings.separatorChar = value.toString.charAt(0)
    case "quote" => csvSettings.quoteChar = value.toString.charAt(0)
    case "escape" => csvSettings.escapeChar = value.toString.charAt(0)
    // Only "true", in any letter case, yields true; "yes" sets header to false.
    case "header" => csvSettings.header = java.lang.Boolean.parseBoolean(value.toString)
    case _ => super.setOption(location, optionName, value)
  }
}
