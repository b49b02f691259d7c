/*
 * Builds a KeyValuePair whose key names an input source and whose value is a
 * WeaveInputConfiguration holding reader properties and an optional mime type. Spring fills key,
 * values and mimeType through the setters before calling getObject. The two subclasses add nothing
 * and differ only by class.
 */
package com.garletia.weave.mule.config

import java.util

import com.garletia.weave.mule.WeaveInputConfiguration
import org.apache.commons.lang.StringEscapeUtils
import org.springframework.beans.factory.FactoryBean

import scala.collection.JavaConversions._

abstract class ReaderConfigurationFactoryBean extends FactoryBean[KeyValuePair] {

  var values: util.Collection[KeyValuePair] = new util.ArrayList[KeyValuePair]
  var mimeType: Option[String] = null
  var key: String = null

  def setKey(name: String): Unit = {
    key = name
  }

  def setValues(value: util.Collection[KeyValuePair]): Unit = {
    values = value
  }

  def setMimeType(maybeMimeType: Option[String]): Unit = {
    mimeType = maybeMimeType
  }

  override def getObjectType(): Class[KeyValuePair] = classOf[KeyValuePair]

  override def getObject(): KeyValuePair = {
    val pair: KeyValuePair = new KeyValuePair
    pair.setKey(key)
    pair.setValue(new WeaveInputConfiguration(toMap(values).toMap, mimeType))
    pair
  }

  private def toMap(values: util.Collection[KeyValuePair]): scala.collection.mutable.Map[String, String] = {
    val properties: scala.collection.mutable.Map[String, String] = scala.collection.mutable.Map[String, String]()
    for (value <- values) {
      // Each reader property value is Java-unescaped, so the two characters backslash and t become
      // one tab; a repeated key keeps the last value put.
      properties.put(value.getKey, StringEscapeUtils.unescapeJava(value.getValue.toString))
    }
    properties
  }

  override def isSingleton(): Boolean = true

}

class InputPayloadFactoryBean extends ReaderConfigurationFactoryBean

class InputVariableFactoryBean extends ReaderConfigurationFactoryBean
