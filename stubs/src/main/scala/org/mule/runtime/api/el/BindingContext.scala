// A plain stand-in for the ESB host's expression-language API (bindings), not the real thing: only
// the members the expression language (012) and its host example call.
package org.mule.runtime.api.el

import java.util.Optional

import org.mule.runtime.api.metadata.TypedValue

import scala.collection.JavaConverters._

class Binding(identifier: String, value: TypedValue[_]) {
  def identifier(): String = identifier

  def value(): TypedValue[_] = value
}

class BindingContext private (byName: Seq[(String, Binding)]) {
  def bindings(): java.util.Collection[Binding] = byName.map(_._2).asJava

  def identifiers(): java.util.Collection[String] = byName.map(_._1).asJava

  def lookup(identifier: String): Optional[TypedValue[_]] =
    byName.collectFirst { case (`identifier`, b) => b.value() }.map(Optional.of[TypedValue[_]]).getOrElse(Optional.empty[TypedValue[_]]())
}

object BindingContext {
  def builder(): Builder = new Builder

  /**
   * The first binding added under a name stays; later ones of that name are dropped.
   */
  class Builder {
    private var byName = Vector[(String, Binding)]()

    def addBinding(identifier: String, value: TypedValue[_]): Builder = {
      if (!byName.exists(_._1 == identifier)) byName :+= identifier -> new Binding(identifier, value)
      this
    }

    def addAll(context: BindingContext): Builder = {
      context.bindings().asScala.foreach(b => addBinding(b.identifier(), b.value()))
      this
    }

    def build(): BindingContext = new BindingContext(byName)
  }
}
