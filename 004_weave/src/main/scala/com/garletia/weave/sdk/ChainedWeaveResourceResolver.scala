/*
 * Tries several resolvers in chain order. resolve and resolvePath return the first hit, and
 * resolveAll joins every resolver's results in that order.
 */
package com.garletia.weave.sdk

import com.garletia.weave.parser.ast.variables.NameIdentifier

class ChainedWeaveResourceResolver(chain : Seq[WeaveResourceResolver]) extends WeaveResourceResolver {

  override def resolve(name: NameIdentifier): Option[WeaveResource] = {
    chain.foreach(resolver => {
      val resolved = resolver.resolve(name)
      if(resolved.isDefined){
        // Returns from resolve itself, so later resolvers are not asked.
        return resolved
      }
    })
    None
  }

  /**
   * The lazy stream stops calling resolvers after the first one that finds the path.
   */
  override def resolvePath(path: String): Option[WeaveResource] = chain.toStream.flatMap(_.resolvePath(path)).headOption

  override def resolveAll(name: NameIdentifier): Seq[WeaveResource] = chain.flatMap(_.resolveAll(name))
}
