/*
 * Walks the whole tree depth first, and each operator node with a user-defined unary, binary or
 * ternary identifier gets an annotation holding the sdk's definitions for that name and number of
 * operands. The tree changes only through these annotations, and the same root node is returned.
 */
package com.garletia.weave.parser.phase

import com.garletia.weave.grammar.{UserDefinedBinaryOpIdentifier, UserDefinedTernaryOpIdentifier, UserDefinedUnaryOpIdentifier}
import com.garletia.weave.parser.annotation.OpDefinitionAnnotation
import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.operators.OpNode

/**
  * Annotates each use of an operator the sdk defines (map, filter, ...) with the sdk's definitions
  * of that operator for its number of operands.
  */
class OpDefinitionTransformer extends AstNodeTransformer {

  override def transform(astNode: AstNode, context: ParsingContext): AstNode = {
    annotate(astNode, context)
    astNode
  }

  private def annotate(astNode: AstNode, context: ParsingContext): Unit = {
    astNode match {
      case opNode: OpNode =>
        val definitions = opNode.opId match {
          case UserDefinedUnaryOpIdentifier(name) => context.weaveSdk.unaryOpDefinitionsWith(name)
          case UserDefinedBinaryOpIdentifier(name) => context.weaveSdk.binaryOpDefinitionsWith(name)
          case UserDefinedTernaryOpIdentifier(name) => context.weaveSdk.ternaryOpDefinitionsWith(name)
          // Built-in operator identifiers are not looked up, so they stay unannotated.
          case _ => Seq()
        }
        // An empty lookup adds no annotation, so an unknown operator name leaves its node as it
        // was.
        if (definitions.nonEmpty) {
          opNode.annotate(OpDefinitionAnnotation(definitions))
        }
      case _ =>
    }
    // Children are visited below annotated operators as well, so nested operators get their own
    // annotations.
    astNode.children().foreach(annotate(_, context))
  }
}
