package com.garletia.weave.mule.properties

import java.util.Properties

import org.springframework.beans.factory.config.{ConfigurableListableBeanFactory, PropertyPlaceholderConfigurer}
import org.springframework.util.PropertyPlaceholderHelper

import scala.collection.JavaConverters._

/**
 * The application's placeholder properties, kept once Spring has resolved them so that scripts can
 * read them by name with p("name"). Placeholders inside a value are resolved too.
 */
class SpringPropertiesUtil extends PropertyPlaceholderConfigurer {

  private var properties: Map[String, String] = Map()

  override protected def processProperties(beanFactory: ConfigurableListableBeanFactory, props: Properties): Unit = {
    super.processProperties(beanFactory, props)
    val helper = new PropertyPlaceholderHelper(placeholderPrefix, placeholderSuffix, valueSeparator, ignoreUnresolvablePlaceholders)
    properties = props.stringPropertyNames().asScala.map(name => name -> helper.replacePlaceholders(props.getProperty(name), props)).toMap
  }

  /**
   * Null for a name the application does not define.
   */
  def getPropertyValue(name: String): String = properties.get(name).orNull
}
