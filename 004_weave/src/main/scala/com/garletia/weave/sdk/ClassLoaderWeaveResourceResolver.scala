package com.garletia.weave.sdk

import com.garletia.weave.parser.ast.variables.NameIdentifier

import scala.io.Source

object ClassLoaderWeaveResourceResolver extends WeaveResourceResolver {

  override def resolve(name: NameIdentifier): Option[WeaveResource] = {
    val resources: java.util.Enumeration[java.net.URL] = this.getClass.getClassLoader.getResources(NameIdentifierHelper.toWeaveFilePath(name))
    if (resources.hasMoreElements) {
      // When several classpath entries hold this path, only the first URL the class loader returns
      // is read.
      val element: java.net.URL = resources.nextElement()
      Some(WeaveResource(element.toExternalForm, Source.fromInputStream(element.openStream()).mkString))
    } else {
      None
    }
  }
}
