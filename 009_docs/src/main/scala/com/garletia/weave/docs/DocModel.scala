/*
 * Base documentation entry that holds a name and the AST node it describes. It reads that node's
 * doc comment in three ways: as raw text, as text with some heading levels raised, and as a parsed
 * description.
 */
package com.garletia.weave.docs

import com.garletia.weave.parser.MessageCollector
import com.garletia.weave.parser.ast.{AstNode, CommentType}
import com.garletia.weave.weavedoc.WeaveDocParser

class DocModel(val name: String, val astNode: AstNode) {

  def documentation: String = {
    // Only the first comment of doc-comment type is used; a node with none yields an empty string.
    astNode.comments.find { commentNode =>
      commentNode.commentType == CommentType.DocComment
    }.map { docCommentNode =>
      docCommentNode.literalValue
    }.getOrElse("")
  }

  def reformatedDoc: String = {
    // Example and Parameters headings written with three equals signs, and Source, Output and
    // Input headings written with four, each gain two more.
    documentation
      .replaceAll("=== Example","===== Example")
      .replaceAll("=== Parameters", "===== Parameters")
      .replaceAll("==== Source", "====== Source")
      .replaceAll("==== Output", "====== Output")
      .replaceAll("==== Input", "====== Input")

  }

  def description(): String = {
    val weaveDoc = astNode.weaveDoc
    val messageCollector = new MessageCollector()
    val mayBeDoc = weaveDoc.flatMap(doc => {
      WeaveDocParser.parseAst(doc.literalValue, messageCollector)
    })
    // Parse errors are printed to standard output and turn the result into an empty string rather
    // than a failure.
    if (messageCollector.hasErrors) {
      println("========================================================================")
      println(s"[Errors] ${messageCollector.errorMessages.size} errors while parsing documentation on: ${astNode.location().resourceName()}")
      println("========================================================================")
      println(messageCollector.errorMessageString())
      println("========================================================================")
      println("")
      ""
    }
    else {
      // With no weave doc or no description section, the result is empty.
      mayBeDoc.flatMap(_.description).map(_.literalValue).getOrElse("")
    }
  }

}
