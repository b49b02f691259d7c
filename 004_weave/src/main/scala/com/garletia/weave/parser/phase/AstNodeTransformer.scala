package com.garletia.weave.parser.phase

import com.garletia.weave.parser.annotation.InjectedNodeAnnotation
import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.header.HeaderNode
import com.garletia.weave.parser.ast.header.directives.DirectiveNode
import com.garletia.weave.parser.ast.module.ModuleNode
import com.garletia.weave.parser.ast.structure.DocumentNode

/**
  * A step of the parsing phase after the grammar: checks the tree, reporting to the context's
  * messages, and gives it back, possibly rebuilt.
  */
trait AstNodeTransformer {

  def transform(astNode: AstNode, context: ParsingContext): AstNode
}

object AstNodeTransformer {

  /**
    * The directives of a document's header or of a module.
    */
  def directivesOf(astNode: AstNode): Seq[DirectiveNode] = astNode match {
    case document: DocumentNode => document.header.directives
    case module: ModuleNode => module.elements.collect({ case directive: DirectiveNode => directive })
    case _ => Seq()
  }

  /**
    * The document or module with the given directives added before its own ones.
    */
  def addDirectives(astNode: AstNode, directives: Seq[DirectiveNode]): AstNode = astNode match {
    case _ if directives.isEmpty => astNode
    case document: DocumentNode =>
      val header = copyInfo(HeaderNode(directives ++ document.header.directives), document.header)
      copyInfo(DocumentNode(header, document.root), document)
    case module: ModuleNode => copyInfo(ModuleNode(module.name, directives ++ module.elements), module)
    case _ => astNode
  }

  /**
    * Marks a node the parser added, one not written in the source.
    */
  def injected[T <: AstNode](node: T): T = {
    node.annotate(InjectedNodeAnnotation())
    node
  }

  /**
    * Gives the new node the location, annotations and comments of the node it replaces.
    */
  def copyInfo[T <: AstNode](node: T, from: AstNode): T = {
    node._location = from._location
    from.annotations().foreach(annotation => node.annotate(annotation))
    from.comments.foreach(node.addComment)
    node
  }

  /**
    * Rebuilds the tree bottom up, replacing each node the function is defined at by its result. A
    * node none of whose children changed is kept as it is.
    */
  def rewrite(astNode: AstNode)(f: PartialFunction[AstNode, AstNode]): AstNode = {
    val fields = astNode.productIterator.toSeq
    val newFields = fields.map(rewriteField(_, f))
    val rebuilt = if (fields.zip(newFields).forall(pair => same(pair._1, pair._2))) {
      astNode
    } else {
      astNode.getClass.getConstructors.find(_.getParameterCount == fields.size) match {
        case Some(constructor) => copyInfo(constructor.newInstance(newFields.map(_.asInstanceOf[AnyRef]): _*).asInstanceOf[AstNode], astNode)
        case None => astNode
      }
    }
    f.applyOrElse(rebuilt, (node: AstNode) => node)
  }

  private def rewriteField(field: Any, f: PartialFunction[AstNode, AstNode]): Any = field match {
    case node: AstNode => rewrite(node)(f)
    case Some(node: AstNode) =>
      val result = rewrite(node)(f)
      if (result eq node) field else Some(result)
    case seq: Seq[_] if seq.exists(_.isInstanceOf[AstNode]) =>
      val result = seq.map(rewriteField(_, f))
      if (seq.zip(result).forall(pair => same(pair._1, pair._2))) seq else result
    case _ => field
  }

  private def same(a: Any, b: Any): Boolean = a.asInstanceOf[AnyRef] eq b.asInstanceOf[AnyRef]
}
