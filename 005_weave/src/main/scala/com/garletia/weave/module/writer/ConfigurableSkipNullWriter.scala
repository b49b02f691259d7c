package com.garletia.weave.module.writer

import com.garletia.weave.module.option.{ModuleOption, OptionalStringModuleOption, Settings}

/**
  * Lets a writer leave out null values; where depends on the writer's possibleToSkipNullsOn.
  */
trait ConfigurableSkipNullWriter extends Settings {

  var skipNullOn: Option[String] = None

  def possibleToSkipNullsOn: List[String]

  abstract override def toModuleOptions(): Map[String, ModuleOption] = {
    super.toModuleOptions + OptionalStringModuleOption(
      name = "skipNullOn",
      description = "Where null values should be skipped.",
      values = possibleToSkipNullsOn.toSet)
  }
}
