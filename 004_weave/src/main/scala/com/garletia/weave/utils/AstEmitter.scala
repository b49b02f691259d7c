/*
 * Renders an AST as an indented text tree, one line per node. The public print starts a recursive
 * walk at depth 0 into one shared StringBuilder. Each node's line comes from printName, followed
 * by optional positions and attributes that depend on the node's kind, and then its children one
 * depth deeper. The constructor flags only prune or decorate that walk: location suffixes, a
 * document's body, type-expression subtrees and literal types.
 */
package com.garletia.weave.utils

import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.LiteralValueAstNode
import com.garletia.weave.parser.ast.header.directives.VersionDirective
import com.garletia.weave.parser.ast.operators.OpNode
import com.garletia.weave.parser.ast.structure.DocumentNode
import com.garletia.weave.parser.ast.types.WeaveTypeNode
import com.garletia.weave.parser.ast.variables.NameIdentifier

/**
 * Writes one line per node, indented by depth, followed by its children in order; positions are
 * printed only when printLocation is set. printMappingBlock prints the body of a mapping (else only
 * its header), printType the type expressions, printLiteralType the type of each literal.
 */
class AstEmitter(printLocation : Boolean = true, printMappingBlock : Boolean = true, printType : Boolean = true, printLiteralType : Boolean = false) {

  /**
   * Returns the whole rendering, and every line, the last included, ends with a newline.
   */
  def print(document : AstNode) : String = {
    val builder = new StringBuilder
    print(builder, document, 0)
    builder.toString()
  }

  private def print(builder : StringBuilder, node: AstNode, indent : Int): Unit = {
    printName(builder, node, indent)
    if (node != null) {
      if (printLocation) {
        // Start and end are checked separately, so a node with only one known position still
        // prints that one as line,column,index.
        if (node.location.startPosition != null) {
          builder.append(s" Start='${node.location.startPosition.line},${node.location.startPosition.column},${node.location.startPosition.index}'")
        }
        if (node.location.endPosition != null) {
          builder.append(s" End='${node.location.endPosition.line},${node.location.endPosition.column},${node.location.endPosition.index}'")
        }
      }
      node match {
        case v : LiteralValueAstNode =>
          builder.append(s" Value='${v.literalValue}'")
          if (printLiteralType) {
            // The type is taken from the literal's class name minus a trailing Node, so a class
            // named FooNode shows as Type='Foo'.
            builder.append(s" Type='${v.getClass.getSimpleName.stripSuffix("Node")}'")
          }
        case op : OpNode =>
          builder.append(s" Name='${op.opId.name}'")
        case varName : NameIdentifier =>
          builder.append(" Name='")
          builder.append(varName.name)
          builder.append("'")
        case v : VersionDirective =>
          builder.append(s" Minor='${v.minor.v}'")
          builder.append(s" Major='${v.major.v}'")
        case _ =>
      }
    }
    builder.append("\n")
    // A version directive's minor and major values are already printed as attributes, so its
    // children are not walked.
    if (!node.isInstanceOf[VersionDirective]) {
      val children = node match {
        // With printMappingBlock off, a document descends only into its header and its body is
        // dropped.
        case DocumentNode(header, _) if !printMappingBlock => Seq(header)
        case _ => node.children
      }
      // The filter tests only direct children, but a skipped type node's subtree is never visited,
      // so it disappears entirely.
      children.filter(child => printType || !child.isInstanceOf[WeaveTypeNode]).foreach(item => print(builder, item, indent + 1))
    }
  }

  private def printName(builder : StringBuilder, product: Any, indent: Int): Unit = {
    // Depth 0 repeats the pad a negative number of times, which yields no text, so the root line
    // starts with |-. Depth 2 gives two spaces, then |-.
    val indentString = "  " * (indent - 1) + "|-"
    builder.append(indentString)
    builder.append(product.getClass.getSimpleName)
  }
}

object AstEmitter {

  def apply() = new AstEmitter()

  def apply(printLocation : Boolean) = new AstEmitter(printLocation)
}
