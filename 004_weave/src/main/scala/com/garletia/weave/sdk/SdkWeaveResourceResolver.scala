/*
 * Finds bundled SDK modules. The name becomes a path under sdk/modules, and the first matching
 * class-loader resource is read as text.
 */
package com.garletia.weave.sdk

import com.garletia.weave.parser.ast.variables.NameIdentifier

import scala.io.Source

object SdkWeaveResourceResolver extends WeaveResourceResolver {

  override def resolve(name: NameIdentifier): Option[WeaveResource] = {
    val resources: java.util.Enumeration[java.net.URL] = this.getClass.getClassLoader.getResources(s"sdk/modules/${NameIdentifierHelper.toWeaveFilePath(name)}")
    // Only the first URL is used. With no match the result is None.
    if (resources.hasMoreElements) {
      val element: java.net.URL = resources.nextElement()
      val source = Source.fromInputStream(element.openStream())
      // The whole content is read before the finally block closes the source.
      try {
        Some(WeaveResource(element.toExternalForm, source.mkString))
      } finally {
        source.close()
      }
    } else {
      None
    }
  }
}
