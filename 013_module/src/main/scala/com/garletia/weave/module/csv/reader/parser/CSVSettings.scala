package com.garletia.weave.module.csv.reader.parser

import com.garletia.weave.module.option._

class CSVSettings extends Settings {

  var separator: Char = _
  var quote: Char = _
  var escape: Char = _
  var header: Boolean = _
  var streaming: Boolean = _
  var ignoreEmptyLine: Boolean = _
  var headerLineNumber: Int = _
  var bodyStartLineNumber: Int = _

  override def toModuleOptions(): Map[String, ModuleOption] = super.toModuleOptions ++ Map(
    ModuleOption.toTuple(CharModuleOption("separator", Constants.DEFAULT_SEPARATOR, "Record separator char.")),
    ModuleOption.toTuple(CharModuleOption("quote", Constants.DEFAULT_QUOTE_CHARACTER, "The character to be used for quotes.")),
    ModuleOption.toTuple(CharModuleOption("escape", Constants.DEFAULT_ESCAPE_CHARACTER, "The character to be used to scape an invalid char.")),
    ModuleOption.toTuple(BooleanModuleOption("header", dflt = true, "If header is present on csv.")),
    ModuleOption.toTuple(BooleanModuleOption("streaming", dflt = false, "Used for streaming input csv (use only if entries are accessed sequentially).")),
    ModuleOption.toTuple(BooleanModuleOption("ignoreEmptyLine", dflt = true, "Ignores any empty line")),
    ModuleOption.toTuple(IntModuleOption("headerLineNumber", dflt = 0, "The line number where the header is located")),
    ModuleOption.toTuple(IntModuleOption("bodyStartLineNumber", dflt = 0, "The line number where the body starts."))
  )
}

class CSVWriterSettings extends CSVSettings {

  var quoteValues: Boolean = _
  var quoteHeader: Boolean = _
  var lineSeparator: String = _

  override def toModuleOptions(): Map[String, ModuleOption] = super.toModuleOptions +
    ModuleOption.toTuple(BooleanModuleOption("quoteValues", dflt = false, "If values needs to be quoted.")) +
    ModuleOption.toTuple(StringModuleOption("lineSeparator", System.lineSeparator(), "Line separator to be used when writing the csv.")) +
    ModuleOption.toTuple(BooleanModuleOption("quoteHeader", dflt = false, "If header should be quoted or not."))

}

object Constants {

  def DEFAULT_SEPARATOR: Char = ','
  def DEFAULT_QUOTE_CHARACTER: Char = '\"'
  def DEFAULT_ESCAPE_CHARACTER: Char = '\\'
  def NO_QUOTE_CHARACTER: Char = '\u0000'
  def NO_ESCAPE_CHARACTER: Char = '\u0000'
  def DEFAULT_LINE_END: String = "\n"

}
