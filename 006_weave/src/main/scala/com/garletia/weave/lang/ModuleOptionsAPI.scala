/*
 * Turns the reader or writer options of the data format matching a content type into a Java list
 * of string maps, one map per option. An unknown content type yields an empty list.
 */
package com.garletia.weave.lang

import com.garletia.weave.module.option.ModuleOption
import com.garletia.weave.module.{DataFormat, DataFormatManager}

import scala.collection.JavaConverters._
import scala.collection.mutable

object ModuleOptionsAPI {

  def readerOptions(contentType: String): java.util.List[java.util.Map[String, String]] = options(_.readerOptions, contentType)

  def writerOptions(contentType: String): java.util.List[java.util.Map[String, String]] = options(_.writerOptions, contentType)

  private def options(opts: DataFormat => Map[String, ModuleOption], contentType: String): java.util.List[java.util.Map[String, String]] = {
    DataFormatManager.byContentType(contentType) match {
      case Some(module) => opts(module).values.toList.map(optionToMap).asJava
      // No module matches the content type, so callers get an empty mutable list rather than null.
      case None => new java.util.ArrayList[java.util.Map[String, String]]()
    }
  }

  def optionToMap(option: ModuleOption): java.util.Map[String, String] = {
    val defaultMap: mutable.Map[String, String] =
      // Every field is flattened to a string, and possibleValues is joined with commas, so an
      // empty collection gives an empty string.
      mutable.HashMap("name" -> option.name,
        "type" -> option.dataType.toString,
        "defaultValue" -> toStr(option.defaultValue),
        "description" -> option.description,
        "possibleValues" -> option.possibleValues.mkString(","))
    defaultMap.asJava
  }

  /**
   * Option-typed defaults are unwrapped, so None becomes an empty string and Some(3) becomes "3".
   */
  private def toStr(any: Any): String = any match {
    case Some(value) => value.toString
    case None => ""
    case _ => any.toString
  }
}
