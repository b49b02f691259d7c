/*
 * Adds a mutable indent flag, on by default, and adds the boolean option "indent" to the inherited
 * option map.
 */
package com.garletia.weave.module.writer
import com.garletia.weave.module.option.{BooleanModuleOption, ModuleOption, Settings}

trait IndentableWriter extends Settings {

  var indent: Boolean = true
  abstract override def toModuleOptions(): Map[String, ModuleOption] = {
    super.toModuleOptions + BooleanModuleOption("indent", dflt = true)
  }
}
