package com.garletia.weave.reader.csv.parser

import com.garletia.weave.module.option.{BooleanModuleOption, CharModuleOption, IntModuleOption, ModuleOption, Settings, StringModuleOption}

class CSVSettings extends Settings {

  var separator: Char = _
  var quote: Char = _
  var escape: Char = _
  var header: Boolean = _
  var streaming: Boolean = _
  var ignoreEmptyLine : Boolean = _
  var headerLineNumber: Int = _
  var bodyStartLineNumber: Int = _

  override def toModuleOptions() : Map[String, ModuleOption] = {
    super.toModuleOptions() ++ Map(
       ModuleOption.toTuple(new CharModuleOption("separator", Constants.DEFAULT_SEPARATOR, "Record separator char.")),
       ModuleOption.toTuple(new CharModuleOption("quote", Constants.DEFAULT_QUOTE_CHARACTER, "The character to be used for quotes.")),
       ModuleOption.toTuple(new CharModuleOption("escape", Constants.DEFAULT_ESCAPE_CHARACTER, "The character to be used to scape an invalid char.")),
       ModuleOption.toTuple(new BooleanModuleOption("header", true, "If header is present on csv.")),
       ModuleOption.toTuple(new BooleanModuleOption("streaming", false, "Used for streaming input csv (use only if entries are accessed sequentially).")),
       ModuleOption.toTuple(new BooleanModuleOption("ignoreEmptyLine", true, "Ignores any empty line")),
       ModuleOption.toTuple(new IntModuleOption("headerLineNumber", 0, "The line number where the header is located")),
       ModuleOption.toTuple(new IntModuleOption("bodyStartLineNumber", 0, "The line number where the body starts."))
    )
  }
}

class CSVWriterSettings extends CSVSettings {
  var quoteValues: Boolean = _
  var quoteHeader: Boolean = _
  var lineSeparator: String = _

  override def toModuleOptions() : Map[String, ModuleOption] = {
    super.toModuleOptions()  +
      ModuleOption.toTuple(new BooleanModuleOption("quoteValues", false, "If values needs to be quoted.")) +
      ModuleOption.toTuple(new StringModuleOption("lineSeparator", System.lineSeparator(), "Line separator to be used when writing the csv.")) +
      ModuleOption.toTuple(new BooleanModuleOption("quoteHeader", false, "If header should be quoted or not."))
  }
}

object Constants {
  def DEFAULT_SEPARATOR = ','

  def DEFAULT_QUOTE_CHARACTER = '"'

  def DEFAULT_ESCAPE_CHARACTER = '\\'

  def NO_QUOTE_CHARACTER = '\u0000'

  def NO_ESCAPE_CHARACTER = '\u0000'

  def DEFAULT_LINE_END = "\n"
}
