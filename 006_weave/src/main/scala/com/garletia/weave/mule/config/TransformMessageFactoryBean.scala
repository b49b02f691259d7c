/*
 * Builds a WeaveMessageProcessor for a transform-message element from the pairs its child elements
 * produced. Spring sets inputConfigurations, transforms and mode, then getObject copies each pair
 * collection into a ManagedMap keyed by the pair key. It then hands both maps and this object's
 * annotations to the new processor.
 */
package com.garletia.weave.mule.config

import java.util

import com.garletia.weave.mule.{WeaveInputConfiguration, WeaveMessageProcessor}
import org.mule.AbstractAnnotatedObject
import org.springframework.beans.factory.FactoryBean
import org.springframework.beans.factory.support.ManagedMap

class TransformMessageFactoryBean extends AbstractAnnotatedObject with FactoryBean[WeaveMessageProcessor] {

  var inputConfigurations: util.Collection[KeyValuePair] = new util.ArrayList[KeyValuePair]
  var transforms: util.Collection[KeyValuePair] = new util.ArrayList[KeyValuePair]
  /**
   * Stays immediate unless setMode is called; the other constant is deferred.
   */
  var mode: String = WeaveConstants.immediate_mode

  def getTransforms = this.transforms

  def getInputConfigurations = this.inputConfigurations

  def setTransforms(transforms: util.Collection[KeyValuePair]) {
    this.transforms = transforms
  }

  def setInputConfigurations(transforms: util.Collection[KeyValuePair]) {
    this.inputConfigurations = transforms
  }

  def setMode(mode: String): Unit = {
    this.mode = mode
  }

  override def getObjectType(): Class[WeaveMessageProcessor] = classOf[WeaveMessageProcessor]

  override def getObject(): WeaveMessageProcessor = {
    val processor = new WeaveMessageProcessor(mode)
    val inputConfiguration = new ManagedMap[String, WeaveInputConfiguration]
    import scala.collection.JavaConverters._
    for (kvp <- inputConfigurations.asScala) {
      // Each input pair's value must be a WeaveInputConfiguration, as
      // ReaderConfigurationFactoryBean builds, or the cast throws ClassCastException; a repeated
      // key keeps the last entry.
      inputConfiguration.put(kvp.getKey, kvp.getValue.asInstanceOf[WeaveInputConfiguration])
    }
    processor.setInputConfiguration(inputConfiguration)

    val ts = new ManagedMap[String, String]
    for (kvp <- transforms.asScala) {
      // Transform values are the script text the transform parser stored, turned into a String
      // here.
      ts.put(kvp.getKey, kvp.getValue.toString)
    }

    processor.setTransforms(ts)
    processor.setAnnotations(getAnnotations)
    return processor
  }

  override def isSingleton(): Boolean = true
}
