package com.garletia.weave.parser.ast.structure

import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.annotation.AnnotationNode

/**
  * The key of a pair: its name, the namespace prefix (ns#name) and the attributes (@(...)).
  */
case class KeyNode(keyName: AstNode, ns: Option[AstNode] = None, attr: Option[AstNode] = None, codeAnnotations: Seq[AnnotationNode] = Seq()) extends AstNode

/**
  * A key whose name is computed: (expr) @(...).
  */
case class DynamicKeyNode(keyName: AstNode, attr: Option[AstNode] = None, codeAnnotations: Seq[AnnotationNode] = Seq()) extends AstNode
