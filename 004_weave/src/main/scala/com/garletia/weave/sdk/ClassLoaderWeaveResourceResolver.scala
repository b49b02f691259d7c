package com.garletia.weave.sdk

import com.garletia.weave.parser.ast.variables.NameIdentifier

import scala.io.Source

/**
 * Finds modules as resources of the class loader.
 */
class ClassLoaderWeaveResourceResolver(classLoader: => ClassLoader) extends WeaveResourceResolver {

  override def resolve(name: NameIdentifier): Option[WeaveResource] = resolvePath(NameIdentifierHelper.toWeaveFilePath(name))

  override def resolvePath(path: String): Option[WeaveResource] = {
    val resources: java.util.Enumeration[java.net.URL] = classLoader.getResources(path)
    if (resources.hasMoreElements) {
      // When several classpath entries hold this path, only the first URL the class loader returns
      // is read.
      val element: java.net.URL = resources.nextElement()
      val source = Source.fromInputStream(element.openStream())
      try Some(WeaveResource(element.toExternalForm, source.mkString)) finally source.close()
    } else {
      None
    }
  }
}

/**
 * Uses the class loader of this class.
 */
object ClassLoaderWeaveResourceResolver extends ClassLoaderWeaveResourceResolver(classOf[ClassLoaderWeaveResourceResolver].getClassLoader) {

  /**
   * Uses the thread's context class loader when it has one.
   */
  def apply(): WeaveResourceResolver = new ClassLoaderWeaveResourceResolver(Option(Thread.currentThread().getContextClassLoader).getOrElse(getClass.getClassLoader))

  def noContextClassloader(): WeaveResourceResolver = this
}
