/*
 * Turns a key-name node, with an optional namespace node, into a qualified name at evaluation
 * time. The companion's implicit factory sends literal keys to LiteralNameNode and interpolated
 * keys to NameNode. NameNode's evaluate resolves both parts in the current context, and its
 * attributes come from the key node.
 */
package com.garletia.weave.engine.ast.structure

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.literals.{LiteralStringNode, StringInterpolationNode, StringNode}
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.{AttributesValue, NameValue}
import com.garletia.weave.model.structure.{Namespace, QualifiedName}

/**
  * Represents a named reference. Since it can appear as a key name for a structure or on a select expression
  * it needs to be resolved dynamically
  */
class NameNode(val keyName: StringNode, val ns: Option[NamespaceNode]) extends ValueNode with NameValue with Product {

  protected def ens(implicit ctx: EvaluationContext): Option[Namespace] = {
    ns match {
      case Some(nsValue) =>
        Some(nsValue.evaluate)
      case _ => None
    }
  }

  /**
   * Index 1 is valid only when productArity is 2; without a namespace, ns.get would throw.
   */
  override def productElement(n: Int): Any = n match {
    case 0 => keyName
    case 1 => ns.get
  }

  override def productArity: Int = ns match {
    case Some(_) => 2
    case None => 1
  }

  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = keyName.attributes

  /**
   * Both parts are evaluated again on each call, so interpolated keys follow the current context.
   */
  override def evaluate(implicit ctx: EvaluationContext): T = {
    new QualifiedName(keyName.evaluate, ens)
  }
}

object NameNode {
  implicit def apply(keyName: StringNode, ns: Option[NamespaceNode]): NameNode = keyName match {
    case literal: LiteralStringNode => new LiteralNameNode(literal, ns)
    case _: StringInterpolationNode => new NameNode(keyName, ns)
  }
}
