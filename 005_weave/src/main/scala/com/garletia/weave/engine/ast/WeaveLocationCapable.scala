/*
 * Works out a node's source span from its own start and end positions, widened by those of its
 * children. For nodes that are Products with at least one element, the start is the earlier of its
 * own start and the first child with a known start. The end is the later of its own end and the
 * last child with a known end. Children resolve their spans the same way, so the span grows with
 * nested children. The results are cached lazily, so later changes to either position are ignored.
 */
package com.garletia.weave.engine.ast

import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.parser.ast.capabilities.location.{Position, WeaveLocation}

/**
  * Computes the location of a node from its own positions
  * and those of its positionable children.
  */
trait WeaveLocationCapable extends LocationCapable {

  /**
   * None means this node has no position of its own, so its span comes only from its children.
   */
  var startPosition  : Option[Position] = None
  var endPosition    : Option[Position] = None

  override def location(): WeaveLocation = {
    new WeaveLocation(startExpressionPosition(), endExpressionPosition())
  }

  def startExpressionPosition(): Position = calculatedStartPos.orNull

  private lazy val calculatedStartPos: Option[Position] = {
    this match {
      case p: Product if p.productArity >= 1 =>
        val firstChild = findFirstPositionableChild
        if (firstChild.isDefined) {
          // For example, an own start at index 5 and a child start at index 3 gives index 3.
          Option(min(startPosition.orNull, firstChild.get.startExpressionPosition()))
        } else {
          startPosition
        }
      case _                                 => startPosition
    }
  }

  def endExpressionPosition(): Position = calculatedEndPos.orNull

  private lazy val calculatedEndPos: Option[Position] = {
    this match {
      case p: Product if p.productArity >= 1 =>
        val lastChild = findLastPositionableChild
        if (lastChild.isDefined) {
          Option(max(endPosition.orNull, lastChild.get.endExpressionPosition()))
        } else {
          endPosition
        }
      case _                                 => endPosition
    }
  }

  /**
   * A null argument loses to a non-null one, and on equal indexes the first argument is kept.
   */
  private def max(a: Position, b: Position): Position = (a, b) match {
    case (_, null)                          => a
    case (null, _)                          => b
    case (l, r) if l.index() >= r.index() => a
    case _                                  => b
  }

  private def min(a: Position, b: Position): Position = (a, b) match {
    case (_, null)                          => a
    case (null, _)                          => b
    case (l, r) if l.index() <= r.index() => a
    case _                                  => b
  }

  private lazy val findFirstPositionableChild: Option[WeaveLocationCapable] = {
    // The order of product elements decides which child is first, and children with no start are
    // skipped.
    val positionableChildren: Option[WeaveLocationCapable] = this.asInstanceOf[Product].productIterator.collectFirst({
      case e: WeaveLocationCapable if e.startExpressionPosition() != null => e
    })
    positionableChildren
  }

  private lazy val findLastPositionableChild: Option[WeaveLocationCapable] = {
    // Reversing the elements lets collectFirst find the last child that has a known end.
    val positionableChildren: Option[WeaveLocationCapable] = this.asInstanceOf[Product].productIterator
      .toList.reverse.collectFirst({
      case e: WeaveLocationCapable if e.endExpressionPosition() != null => e
    })
    positionableChildren
  }

}
