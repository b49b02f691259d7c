/*
 * Concatenates the evaluated parts of an interpolated string, in order, into one String.
 */
package com.garletia.weave.engine.ast.literals

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.types.{StringType, Type}
import com.garletia.weave.model.values.transforming.ValueTransformer.StringValueTransformer

class StringInterpolationNode(val v: Seq[ValueNode]) extends StringNode with Product {
  override def evaluate(implicit ctx: EvaluationContext): String = {
    val sb = new StringBuilder
    v.foreach(value => {
      value.valueType match {
        // A part whose type accepts StringType is evaluated and cast directly; any other part goes
        // through the string transformer first.
        case tpe: Type if tpe.isAssignableFrom(StringType) =>
          sb.append(value.evaluate.asInstanceOf[String])
        case _ =>
          sb.append(value.to(StringValueTransformer).evaluate)
      }
    })
    sb.toString()
  }

  /**
   * Product is implemented by hand: each part is one element, indexed straight into v.
   */
  override def productElement(n: Int): Any = v(n)

  override def productArity: Int = v.length
}

object StringInterpolationNode {
  implicit def apply(v: Seq[ValueNode]): StringInterpolationNode = new StringInterpolationNode(v)
}
