/*
 * Adds a boolean duplicateKeyAsArray writer option, true by default, on top of the options the
 * mixed-in writer accepts. validOptions merges this option into the inherited map, and setOption
 * handles only this name and passes every other name up the stacked-trait chain.
 */
package com.garletia.weave.writer.json

import com.garletia.weave.engine._
import com.garletia.weave.model.location.Location
import com.garletia.weave.model.types.{BooleanType, Type}
import com.garletia.weave.writer.EncodableWriter

trait ConfigurableDuplicateKeyAsArrayWriter extends ConfigurableReaderWriter with EncodableWriter {

  private var _duplicateKeyAsArray: Boolean = true

  def duplicateKeyAsArray(): Boolean = _duplicateKeyAsArray

  val duplicateOptions: Map[String, Type] = Map(
    "duplicateKeyAsArray" -> BooleanType
  )

  override def validOptions(): Map[String, Type] = duplicateOptions ++ super.validOptions

  abstract override def setOption(location: Location, optionName: String, value: Any): Unit = optionName match {
    case "duplicateKeyAsArray" =>
      try {
        // String.toBoolean ignores case, so "TRUE" is accepted, but "yes" throws and is reported
        // as an invalid value listing true and false.
        _duplicateKeyAsArray = value.toString.toBoolean
      } catch {
        case _: IllegalArgumentException =>
          throw new InvalidOptionValueException(location, optionName, Some(Seq("true", "false")))
      }
    case _ => super.setOption(location, optionName, value)
  }

}
