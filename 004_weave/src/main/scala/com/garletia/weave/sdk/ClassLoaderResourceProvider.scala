package com.garletia.weave.sdk

import scala.io.Source

/**
  * Resolves resource based on the ClassLoader
  */
object ClassLoaderResourceProvider extends ResourceProvider {

  /**
    * Resolves a resource by name and returns it's content, None if not found
    */
  override def resolveResource(name: String): Option[String] = {
    val asStream = getClass.getClassLoader.getResourceAsStream(name)
    // getResourceAsStream returns null for a missing resource, which Option turns into None.
    Option(asStream).map(s => try Source.fromInputStream(s).mkString finally s.close())
  }
}
