package com.garletia.weave.module.option

import com.garletia.weave.model.types.{BooleanType, NumberType, StringType, Type}
import com.garletia.weave.module.exception.InvalidOptionValueException
import com.garletia.weave.parser.location.Location

import scala.language.implicitConversions

/**
  * A reader or writer option: its name, default, description and the type its value must have.
  */
trait ModuleOption {

  def name: String

  def defaultValue: Any

  def description: String

  def dataType: Type

  def possibleValues: Set[String] = Set()

  /**
    * Turns a value given for this option into the one the settings field holds.
    */
  def toSettingValue(value: Any, location: Location): Any = {
    if (possibleValues.nonEmpty && !possibleValues.contains(String.valueOf(value))) {
      throw new InvalidOptionValueException(location, name, Some(possibleValues.toSeq))
    }
    convert(value)
  }

  protected def convert(value: Any): Any
}

object ModuleOption {
  implicit def toTuple(option: ModuleOption): (String, ModuleOption) = option.name -> option
}

case class BooleanModuleOption(name: String, dflt: Boolean, description: String = "") extends ModuleOption {
  override def defaultValue: Any = dflt

  override def dataType: Type = BooleanType

  override protected def convert(value: Any): Any = value match {
    case b: Boolean => b
    case v => String.valueOf(v).toBoolean
  }
}

case class IntModuleOption(name: String, dflt: Int, description: String = "") extends ModuleOption {
  override def defaultValue: Any = dflt

  override def dataType: Type = NumberType

  override protected def convert(value: Any): Any = value match {
    case n: Number => n.intValue()
    case n: spire.math.Number => n.intValue()
    case v => String.valueOf(v).trim.toInt
  }
}

case class StringModuleOption(name: String, dflt: String, description: String = "", override val possibleValues: Set[String] = Set()) extends ModuleOption {
  override def defaultValue: Any = dflt

  override def dataType: Type = StringType

  override protected def convert(value: Any): Any = String.valueOf(value)
}

case class CharModuleOption(name: String, dflt: Char, description: String = "") extends ModuleOption {
  override def defaultValue: Any = dflt

  override def dataType: Type = StringType

  /**
    * The first char of the given text; an empty text means no char at all.
    */
  override protected def convert(value: Any): Any = {
    val str = String.valueOf(value)
    if (str.isEmpty) '\u0000' else str.charAt(0)
  }
}

case class OptionalStringModuleOption(name: String, dflt: Option[String] = None, description: String = "", values: Set[String] = Set()) extends ModuleOption {
  override def defaultValue: Any = dflt

  override def dataType: Type = StringType

  override def possibleValues: Set[String] = values

  override protected def convert(value: Any): Any = Option(value).map(String.valueOf)
}
