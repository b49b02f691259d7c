package com.garletia.weave.parser.ast.variables

import com.garletia.weave.parser.ast.AstNode

/**
  * A name: of a variable, function, type, namespace prefix or module. Module names are paths such
  * as a::b::c; loader names the loader of a module written as loader!name.
  */
case class NameIdentifier(name: String, loader: Option[String] = None) extends AstNode {

  def nameElements: Seq[String] = name.split(NameIdentifier.SEPARATOR).toSeq

  /**
    * The last element of the path: c for a::b::c.
    */
  def localName: NameIdentifier = NameIdentifier(nameElements.last)

  def isLocalReference: Boolean = nameElements.size == 1

  /**
    * The path without its last element: a::b for a::b::c; None for a plain name.
    */
  def parent: Option[NameIdentifier] = if (isLocalReference) None else Some(NameIdentifier(nameElements.init.mkString(NameIdentifier.SEPARATOR), loader))

  override def toString: String = name
}

object NameIdentifier {

  val SEPARATOR = "::"

  /**
    * A new node each time, as every use gets its own location.
    */
  def $ : NameIdentifier = NameIdentifier("$")

  def $$ : NameIdentifier = NameIdentifier("$$")

  def anonymous: NameIdentifier = NameIdentifier("anonymous")
}
