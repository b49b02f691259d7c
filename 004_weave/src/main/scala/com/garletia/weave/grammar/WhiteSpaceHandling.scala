/*
 * Parboiled2 rules that skip whitespace and record comments, mixed into a `Parser`. Each comment
 * rule pushes its start position, then copies the comment body into the string builder. `pop` then
 * runs `registerComment`, which takes that position back off the value stack and stores a
 * `CommentNode` in `_comments`. `ws`, `fws`, `wsnoeol` and `eol` mix comments with space and
 * newline characters.
 */
package com.garletia.weave.grammar

import com.garletia.weave.parser.ast.{CommentNode, CommentType}
import com.garletia.weave.parser.location.{ParserPosition, WeaveLocation}
import org.parboiled2.{CharPredicate, Parser, Rule, Rule0, StringBuilding}
import shapeless.{::, HNil}

import scala.collection.mutable

trait WhiteSpaceHandling extends StringBuilding {
  this: Parser =>

  private val whiteSpaceChar = CharPredicate(" \f\t")
  private val newLineChar = CharPredicate("\r\n")
  private val whiteSpaceOrNewLineChar = whiteSpaceChar ++ newLineChar
  /**
   * Comment nodes are keyed by location; a comment matched again over the same start and end
   * indices overwrites the entry under its existing key, so there is no duplicate.
   */
  val _comments: mutable.HashMap[WeaveLocation, CommentNode] = new mutable.HashMap()

  def comment: Rule0 = rule {
    lineComment | docComment | blockComment
  }

  def lineComment = rule {
    // The `&(eol)` lookahead ends the comment without consuming the newline, so a line comment
    // needs a newline after it to match.
    push(ParserPosition(cursor, input)) ~ quiet('/' ~ '/' ~!~ clearSB() ~ zeroOrMore(!eol ~ ANY ~ appendSB()) ~ &(eol)) ~ pop(CommentType.LineComment, sb.toString().trim())
  }

  def docComment = rule {
    // `stripMargin('*')` drops leading blanks and one `*` per line, so " * foo" becomes " foo"
    // before trimming.
    push(ParserPosition(cursor, input)) ~ quiet("/**" ~!~ clearSB() ~ zeroOrMore(!"*/" ~ ANY ~ appendSB()) ~ "*/") ~ pop(CommentType.DocComment, sb.toString().stripMargin('*').trim())
  }

  def blockComment = rule {
    push(ParserPosition(cursor, input)) ~ quiet("/*" ~!~ clearSB() ~ zeroOrMore(!"*/" ~ ANY ~ appendSB()) ~ "*/") ~ pop(CommentType.BlockComment, sb.toString().stripMargin('*').trim())
  }

  /**
   * The cast declares that this rule consumes the one position pushed earlier, which
   * `registerComment` pops by hand.
   */
  def pop(commentType: CommentType.Value, commentText: String): Rule[::[ParserPosition, HNil], HNil] = rule {
    run(registerComment(commentType, commentText))
  }.asInstanceOf[Rule[::[ParserPosition, HNil], HNil]]

  private def registerComment(commentType: CommentType.Value, commentText: String): Unit = {
      val startPos = valueStack.pop().asInstanceOf[ParserPosition]
      val endPos = ParserPosition(cursor, input)
      val location = new WeaveLocation(startPos, endPos)
      val commentNode: CommentNode = createCommentNode(commentType, commentText, location)
      val key = _comments.keys.find(l => l.startPosition.index == startPos.index && l.endPosition.index == endPos.index).getOrElse(location)
      _comments.put(key, commentNode)
  }

  def createCommentNode(commentType: CommentType.Value, commentText: String, location: WeaveLocation) = {
    val commentNode = new CommentNode(commentText, commentType)
    commentNode._location = Some(location)
    commentNode
  }

  /**
    * Zero or more comments separated by end of line.
    */
  def comments: Rule0 = rule {
    quiet(zeroOrMore(comment).separatedBy(eol))
  }

  /**
    * Comments that must be separated by end of line.
    */
  def fcomments: Rule0 = rule {
    quiet(oneOrMore(comment).separatedBy(eol))
  }

  /**
    * Optional whitespace (includes new lines).
    */
  def ws: Rule0 = rule {
    quiet(zeroOrMore(comment | whiteSpaceOrNewLineChar))
  }

  /**
    * Mandatory whitespace (includes new lines).
    */
  def fws: Rule0 = rule {
    // At least one space or newline character must come first; a comment alone does not satisfy
    // `fws`.
    quiet(oneOrMore(whiteSpaceOrNewLineChar ~ optional(fcomments)))
  }

  /**
    * Optional whitespace without new lines, optionally followed by an end of line and comments.
    */
  def wsnoeol: Rule0 = rule {
    // A trailing end of line is consumed only when at least one comment follows it.
    quiet(zeroOrMore(comment | whiteSpaceChar) ~ optional(eol ~ fcomments))
  }

  /**
    * End of line.
    */
  def eol: Rule0 = rule {
    quiet(oneOrMore(newLineChar))
  }
}
