/*
 * Builds an AST node for a name/value pair whose inclusion can depend on a condition. The
 * companion's apply wraps any condition that is not a BooleanValue in a coercion node, so
 * condition can evaluate it as a boolean. Evaluating the node pairs the name and value nodes, and
 * its attributes come from the name node.
 */
package com.garletia.weave.engine.ast.structure

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.coercion.BooleanTypeCoercionNode
import com.garletia.weave.model.structure.NameValuePair
import com.garletia.weave.model.values.{AttributesValue, BooleanValue, NameValue, NameValuePairValue}

class NameValuePairValueNode(name: ValueNode with NameValue, value: ValueNode, cond: Option[ValueNode with BooleanValue])
  extends ValueNode with NameValuePairValue with Product {
  /**
   * Attributes are taken from the name node, never from the value.
   */
  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = name.attributes

  /**
   * The pair gets the name and value nodes themselves, not their evaluated results.
   */
  override def evaluate(implicit ctx: EvaluationContext): NameValuePair = new NameValuePair(name, value)

  // Without a condition the pair is always included
  override def condition(implicit ctx: EvaluationContext): Boolean = cond match {
    case Some(c) => c.evaluate
    case None => true
  }

  /**
   * Index 2 reads the condition, so it is valid only when one exists; for an unconditional pair
   * productArity is 2, limiting indices to 0 and 1.
   */
  override def productElement(n: Int): Any = {
    n match {
      case 0 => name
      case 1 => value
      case 2 => cond.get
    }
  }

  override def productArity: Int = if (cond.isDefined) 3 else 2

}

object NameValuePairValueNode {

  // Non-boolean conditions are wrapped in a boolean coercion
  def apply(key: ValueNode with NameValue, v: ValueNode, cond: ValueNode): NameValuePairValueNode = {
    cond match {
      case b: BooleanValue => new NameValuePairValueNode(key, v, Some(b))
      case _ => new NameValuePairValueNode(key, v, Some(new BooleanTypeCoercionNode(cond)))
    }
  }

  /**
   * With no condition given, condition returns true on every evaluation.
   */
  def apply(key: ValueNode with NameValue, v: ValueNode): NameValuePairValueNode = {
    new NameValuePairValueNode(key, v, None)
  }
}
