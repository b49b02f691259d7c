/*
 * Mixes an inlineCloseOn setting into writer settings and publishes it as an optional string
 * module option that accepts "empty" or "none".
 */
package com.garletia.weave.module.xml.writer

import com.garletia.weave.module.option._
import com.garletia.weave.module.xml.writer.ConfigurableInlineCloseTagWriter.emptyOption

trait ConfigurableInlineCloseTagWriter extends Settings {

  /**
   * Starts as None, meaning unset.
   */
  var inlineCloseOn: Option[String] = None

  override def toModuleOptions: Map[String, ModuleOption] = {
    // Adds to the options from other mixed-in settings rather than replacing them.
    super.toModuleOptions + OptionalStringModuleOption(
      name = "inlineCloseOn",
      description = "When the writer should use inline close tag.",
      values = Set(emptyOption, "none"))
  }
}

object ConfigurableInlineCloseTagWriter {
  val emptyOption = "empty"
}
