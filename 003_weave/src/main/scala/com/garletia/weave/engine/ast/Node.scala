/*
 * Gives each node a mutable parent link, empty until parent(node) is called, and makes canEqual
 * accept only the very same instance.
 */
package com.garletia.weave.engine.ast

import com.garletia.weave.model.location.{LocationCapable, WeaveLocation}

trait Node extends LocationCapable with Equals with Parentable {

  private[this] var _parent : Option[Node] = None

  def location(): WeaveLocation

  override def canEqual(that: Any): Boolean = that.asInstanceOf[AnyRef].eq(this)

  override def parent : Option[Node] = _parent

  override def parent(parent : Node) : Unit = _parent = Some(parent)

}
