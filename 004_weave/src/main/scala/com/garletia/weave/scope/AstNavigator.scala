package com.garletia.weave.scope

import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.structure.DocumentNode

/**
  * Class that allows to navigate the AST and find nodes at an specific location.
  * @param documentNode Root of the AST.
  */
class AstNavigator(documentNode: DocumentNode) {

  private def nodeContains(astNode: AstNode, index: Int): Boolean = {
    // Both ends are inclusive, so an index on a shared boundary falls inside two adjacent
    // siblings.
    index >= astNode.location.startPosition.index && index <= astNode.location.endPosition.index
  }

  /**
    * Find the node at the give index, with optionally a specific node type.
    * @param index Position in which the node is located.
    * @param nodeType Optional class of the node to return (if a node is found at the index with a different type the result is None).
    * @return The node at the index of the class provided if any.
    */
  def nodeAt(index: Int, nodeType: Option[Class[_]] = None): Option[AstNode] = {
    def refineNode(currentNode: AstNode): Option[AstNode] = {
      // Only the first child containing the index is followed, so in a boundary tie the earlier
      // sibling wins.
      val maybeNode = currentNode.children.find(nodeContains(_, index))
      maybeNode match {
        case Some(x) => refineNode(x) match {
          case n@Some(_) => n
          // Nothing deeper matched, so fall back to this node. The class must be exactly equal, so
          // subclasses are rejected.
          case None =>
            nodeType match {
              case Some(classType) => if (currentNode.getClass == classType) Some(currentNode) else None
              case None => Some(currentNode)
            }
        }
        case None =>
          nodeType match {
            case Some(classType) => if (currentNode.getClass == classType) Some(currentNode) else None
            case None => Some(currentNode)
          }
      }
    }

    refineNode(documentNode)
  }
}
