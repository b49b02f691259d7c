/*
 * Collects every ModuleProxyBuilder found by the Java service loader, keyed by its name, and looks
 * builders up by that name.
 */
package com.garletia.weave.sdk

import java.util.ServiceLoader

import com.garletia.weave.module.{ModuleProxyBuilder, ModuleProxyBuilderManager}

import scala.collection.JavaConversions._

object SPIBasedModuleProxyBuilderManager extends ModuleProxyBuilderManager {

  /**
   * Loaded once, when the object is first used. With two builders of the same name, toMap keeps
   * the later one.
   */
  val proxyBuilders : Map[String, ModuleProxyBuilder] = ServiceLoader.load(classOf[ModuleProxyBuilder], classOf[ModuleProxyBuilder].getClassLoader).
    iterator().map(loader => (loader.name(), loader)).toMap

  override def proxyBuilderByName(name: String): Option[ModuleProxyBuilder] = proxyBuilders.get(name)
}
