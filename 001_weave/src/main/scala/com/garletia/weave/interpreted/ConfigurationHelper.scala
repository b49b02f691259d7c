package com.garletia.weave.interpreted

import com.garletia.weave.exception.{InvalidOptionException, InvalidOptionTypeException}
import com.garletia.weave.interpreted.node.structure.header.directives.DirectiveOption
import com.garletia.weave.model.values.Value
import com.garletia.weave.module.option.ModuleOption
import com.garletia.weave.module.pojo.writer.JavaWriter
import com.garletia.weave.module.ConfigurableReaderWriter
import com.garletia.weave.parser.location.Location

object ConfigurationHelper {

  /**
   * Runs the directive's value and name under an empty execution context, then checks the name
   * against the reader/writer's option map and the value's type against that option's data type
   * before applying it; either failure throws at the value's location.
   */
  def configure(configAware: ConfigurableReaderWriter, directiveOption: DirectiveOption): Unit = {
    implicit val context = EmptyExecutionContext()
    val optionValue = directiveOption.value.execute
    val location = optionValue.location()
    val optionName: String = directiveOption.name.execute.evaluate
    val validOptions = configAware.settings.toModuleOptions

    // An unknown name is rejected before any type check, and the exception lists every valid
    // option name.
    if(!validOptions.contains(optionName)) {
      throw InvalidOptionException(location, optionName, Some(validOptions.keys.toSeq))
    }

    val optionType = optionValue.valueType
    val moduleOption: ModuleOption = validOptions(optionName)
    val expectedType = moduleOption.dataType

    // The option is set only if the value's type counts as an instance of the declared data type.
    if(!optionType.isInstanceOf(expectedType)) {
      throw InvalidOptionTypeException(location, optionName, optionType, expectedType)
    }

    setOption(configAware, location, moduleOption, optionValue)
  }

  private def setOption(reader: ConfigurableReaderWriter, location: Location, moduleOption: ModuleOption, value: Value[_]): Unit = {
    // Converts the option value into a plain Java object before handing it to the reader/writer
    val javaWriter = new JavaWriter()(Thread.currentThread().getContextClassLoader)
    implicit val ctx = ExecutionContext(javaWriter)
    // The result is read only after writeValue has filled the writer.
    javaWriter.writeValue(value)
    val result = javaWriter.result
    reader.setOption(location, moduleOption.name, result)
  }
}
