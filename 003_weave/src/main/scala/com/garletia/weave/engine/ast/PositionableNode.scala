/*
 * Computes a node's source span from its own start and end, widened by its first and last
 * positioned product fields, and finds the node covering a given line and column. The spans are
 * lazy vals, so start and end must be set before startPos or endPos is first read, and later
 * changes are not seen. childAt walks product fields recursively and keeps a deeper match only
 * when the predicate accepts it.
 */
package com.garletia.weave.engine.ast

import com.garletia.weave.model.location.{LocationCapable, Position, WeaveLocation}

trait PositionableNode extends LocationCapable {

  var start: Position = _

  var end: Position = _

  override def location(): WeaveLocation = new WeaveLocation(startPos(), endPos())

  /**
   * Returns the first covering field in field order, or null when none covers the point; a
   * non-Product node checks its own span, with both ends inclusive.
   */
  def childAt(line: Int, column: Int, predicate: PositionableNode => Boolean): PositionableNode = {
    if (this.isInstanceOf[Product]) {

      val childNodes = this.asInstanceOf[Product].productIterator.collect({
        case pn: PositionableNode if pn.startPos() != null => pn
      }).toList
      val scoped = childNodes.filter({ pn =>
        {
          val startPos = pn.startPos()
          val endPos = pn.endPos()
          (startPos.line < line || (startPos.column <= column && startPos.line == line)) && (endPos.line > line || (endPos.column >= column && endPos.line == line))
        }
      })

      // A deeper match that the predicate rejects falls back to the covering field itself.
      val mapped = scoped.map({ pn =>
        val child = pn.childAt(line, column, predicate)
        if (child != null) {
          if (predicate(child)) {
            child
          } else {
            pn
          }
        } else {
          pn
        }
      })
      mapped.size > 0 match {
        case true  => mapped(0)
        case false => null
      }
    } else {
      if ((startPos().line >= line && (startPos().column > column || startPos().line != line)) || (endPos().line <= line && (endPos().column < column || endPos().line != line))) {
        null
      } else {
        this
      }
    }
  }

  /**
   * Compares by index; a null side yields the other, so max(null, p) is p.
   */
  private def max(a: Position, b: Position): Position = {
    if (a == null) {
      b
    } else if (b == null) {
      a
    } else {
      if (a.index >= b.index) {
        a
      } else {
        b
      }
    }
  }

  private def min(a: Position, b: Position): Position = {
    if (a == null) {
      b
    } else if (b == null) {
      a
    } else {
      if (a.index <= b.index) {
        a
      } else {
        b
      }
    }
  }

  private lazy val findFirstPositionableChild = this.asInstanceOf[Product].productIterator.collectFirst({
    case pn: PositionableNode if pn.startPos() != null => pn
  })

  /**
   * Reverses all fields to find the last one that has an end position.
   */
  private lazy val findLastPositionableChild = this.asInstanceOf[Product].productIterator.toList.reverse.collectFirst({
    case pn: PositionableNode if pn.endPos() != null => pn
  })

  def startPos() : Position = calculatedStartPos

  /**
   * Example: own start at index 10 and first child starting at index 4 gives index 4; a null start
   * yields the child's start.
   */
  private lazy val calculatedStartPos : Position = {
    if (!this.isInstanceOf[Product]) {
      start
    } else {
      if (this.asInstanceOf[Product].productArity < 1) {
        start
      } else {
        if (findFirstPositionableChild.isDefined) {
          min(start, findFirstPositionableChild.get.startPos())
        } else {
          start
        }
      }
    }
  }

  def endPos(): Position = calculatedEndPos

  private lazy val calculatedEndPos : Position = {
    if (!this.isInstanceOf[Product]) {
      end
    } else {
      if (this.asInstanceOf[Product].productArity < 1) {
        end
      } else {
        if (findLastPositionableChild.isDefined) {
          max(end, findLastPositionableChild.get.endPos())
        } else {
          end
        }
      }
    }
  }

}
