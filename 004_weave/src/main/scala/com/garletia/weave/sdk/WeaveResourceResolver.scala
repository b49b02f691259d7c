package com.garletia.weave.sdk

import com.garletia.weave.parser.ast.variables.NameIdentifier

trait WeaveResourceResolver {

  /**
   * None means not found, so a chain can try the next resolver.
   */
  def resolve(name : NameIdentifier) : Option[WeaveResource]
}

object EmptyWeaveResourceResolver extends WeaveResourceResolver {
  override def resolve(name: NameIdentifier): Option[WeaveResource] = None
}
