package com.garletia.weave.grammar

import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.location.WeaveLocation
import com.garletia.weave.sdk.WeaveSdk
import org.parboiled2._

import scala.collection.mutable

class Grammar(val input: ParserInput, val moduleManager: WeaveSdk) extends Parser with MappingGrammar with ModuleGrammar {

  def root: Rule1[AstNode] = rule {
    document | module
  }

  /**
    * Assign all the comments after the AST was created
    * @param documentNode
    */
  def assignCommentNodes(documentNode: AstNode): Unit = {
    val lineToNodeCache = new LineToNodeCache(documentNode)
    _comments.foreach {

      case (location, comment) =>
        val startLine: Int = comment.location.startPosition.line
        val endLine: Int = comment.location.endPosition.line
        // Placement order: a node lying wholly on the comment's first line, then a node ending on
        // that line, then a node starting on the line after the comment. Failing all three, the
        // comment goes to the innermost node enclosing it.
        val astNode = lineToNodeCache.startEnd.get(startLine).
          orElse(lineToNodeCache.end.get(startLine)).
          orElse(lineToNodeCache.start.get(endLine + 1)).
          getOrElse(parentOf(location, documentNode))
        astNode.addComment(comment)

    }
  }

  def parentOf(location: WeaveLocation, rootNode: AstNode): AstNode = {
    refineParent(rootNode, location)
  }

  private def refineParent(currentParent: AstNode, location: WeaveLocation): AstNode = {
    def contains(loc: WeaveLocation, node: AstNode): Boolean = {
      val nodeLoc: WeaveLocation = node.location
      // Bounds are inclusive character indexes, so a child with exactly its parent's span still
      // counts as containing.
      loc.startPosition.index >= nodeLoc.startPosition.index &&  loc.endPosition.index <= nodeLoc.endPosition.index
    }
    // Descends into the first child whose span covers the location and stops at the deepest such
    // node, or returns the current node when no child covers it.
    currentParent.children.find(contains(location, _)) match {
      case Some(node) => refineParent(node, location)
      case None => currentParent
    }
  }

}

class LineToNodeCache(documentNode: AstNode) {

  val startEnd: mutable.HashMap[Int, AstNode] = new mutable.HashMap[Int, AstNode]()
  val start: mutable.HashMap[Int, AstNode] = new mutable.HashMap[Int, AstNode]()
  val end: mutable.HashMap[Int, AstNode] = new mutable.HashMap[Int, AstNode]()

  process(documentNode)

  /**
    * Process this node by taking into acount its start and end lines.
    * @param node
    */
  def process(node: AstNode): Unit = {
    val startPosition = node.location.startPosition
    val endPosition = node.location.endPosition
    val startLine = startPosition.line
    val endLine = endPosition.line
    if (startLine == endLine) {
      startEnd.get(startLine) match {
        // If two nodes in the same line we stick with the widest one
        case Some(foundNode) =>
          if(startPosition.index < foundNode.location.startPosition.index) {
            startEnd.put(startLine, node)
          }
        case None => startEnd.put(startLine, node)
      }

    }

    start.get(startLine) match {
      // If two nodes in the same line we stick with the widest one
      case Some(foundNode) =>
        if(startPosition.index < foundNode.location.startPosition.index) {
          start.put(startLine, node)
        }
      case None => start.put(startLine, node)
    }

    end.get(endLine) match {
      // If two nodes in the same line we stick with the widest one
      case Some(foundNode) =>
        if(endPosition.index > foundNode.location.endPosition.index) {
          end.put(endLine, node)
        }
      case None => end.put(endLine, node)
    }

    // Parents are visited before children, and the strict comparisons keep the earlier entry on
    // ties, so the outer node wins when spans match.
    node.children.foreach(process(_))

  }
}
