package com.garletia.weave.sdk

import com.garletia.weave.parser.ast.variables.NameIdentifier

trait WeaveResourceResolver {

  /**
   * None means not found, so a chain can try the next resolver.
   */
  def resolve(name : NameIdentifier) : Option[WeaveResource]

  /**
   * The resource at a path such as a/b/C.wev; None when not found.
   */
  def resolvePath(path : String) : Option[WeaveResource] = None

  /**
   * Every resource found with this name.
   */
  def resolveAll(name : NameIdentifier) : Seq[WeaveResource] = resolve(name).toSeq
}

object EmptyWeaveResourceResolver extends WeaveResourceResolver {
  override def resolve(name: NameIdentifier): Option[WeaveResource] = None
}
