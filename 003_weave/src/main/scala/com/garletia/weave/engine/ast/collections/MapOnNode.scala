/*
 * Builds tree nodes that run a lambda over each element of an array or each key-value pair of an
 * object. The companion apply methods choose the node, wrapping any other operand in a coercion
 * node. Evaluation calls the lambda once per entry, passing the index for arrays or the key for
 * objects. Attributes come from the left operand.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.ast.coercion.{ArrayTypeCoercionNode, ObjectTypeCoercionNode}
import com.garletia.weave.engine.ast.functions.FunctionNode
import com.garletia.weave.engine.ast.literals.NumberNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.location.{DelegateLocationCapable, LocationCapable}
import com.garletia.weave.model.structure.{ArraySeq, KeyValuePair, ObjectSeq}
import com.garletia.weave.model.values._
import com.garletia.weave.model.values.transforming.ValueTransformer._

import scala.language.implicitConversions

abstract class MapOpNode(lhs: ValueNode, rhs: FunctionNode) extends ValueNode with Product2[ValueNode, FunctionNode] {
  override def _1: ValueNode = lhs

  override def _2: FunctionNode = rhs

  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = {
    lhs.attributes
  }
}

class ArrayMapOpNode(lhs: ValueNode with ArrayValue, rhs: FunctionNode) extends MapOpNode(lhs, rhs) with ArrayValue {
  override def evaluate(implicit ctx: EvaluationContext): ArraySeq = {
    // Index for two-argument lambdas; it grows after each call, so the first element gets 0 and
    // the third gets 2.
    var i = 0
    val fn = rhs.evaluate
    lhs.evaluate.map((v: Value) => {
      // A two-argument lambda also receives the element's index
      val invoke = rhs.maxArguments match {
        case 1 => fn(v)
        case 2 => fn(v, NumberNode(i))
      }
      i = i + 1
      invoke
    })
  }
}

class ObjectMapOpNode(lhs: ValueNode with ObjectValue, rhs: FunctionNode) extends MapOpNode(lhs, rhs) with ObjectValue {
  override def evaluate(implicit ctx: EvaluationContext): ObjectSeq = {
    // The lambda is evaluated again for every pair, and each result's pairs are flattened into one
    // ObjectSeq.
    lhs.evaluate.flatMap(keyValuePairValue => {
      val fn = rhs.evaluate
      evaluateLambda(keyValuePairValue, fn)
    })
  }

  def evaluateLambda(keyValuePairValue: KeyValuePairValue, fn: (Value*) => Value)(implicit ctx: EvaluationContext): ObjectSeq = {
    val kvTuple: KeyValuePair = keyValuePairValue.evaluate
    val keyValue = kvTuple._1
    val value = kvTuple._2
    // The lambda gets the value, which carries the key's attributes, and then the key.
    val res = fn(new AttributeDelegateValue(value, keyValue), keyValue)
    // The result is coerced to an object so that its pairs can be spliced in; a result of {a: 1}
    // for each of two pairs adds two "a" pairs.
    res.to(ObjectValueTransformer).evaluate
  }
}

/**
 * Returns the stored pair unchanged, and takes its location from the delegate.
 */
class MappedKeyValuePairValue(val value: KeyValuePair, val delegate: LocationCapable) extends KeyValuePairValue with DelegateLocationCapable {
  override def evaluate(implicit ctx: EvaluationContext): KeyValuePair = value
}

object MapOpNode {
  /**
   * An operand that is already an array is used as is; any other is coerced so that evaluate gets
   * an ArraySeq.
   */
  implicit def apply(lhs: ValueNode, rhs: FunctionNode): ValueNode = lhs match {
    case v: ValueNode with ArrayValue => new ArrayMapOpNode(v, rhs)
    case _ => new ArrayMapOpNode(new ArrayTypeCoercionNode(lhs), rhs)
  }
}

object ObjectMapOpNode {
  /**
   * The same choice as the array case, with object coercion.
   */
  implicit def apply(lhs: ValueNode, rhs: FunctionNode): ValueNode = lhs match {
    case v: ValueNode with ObjectValue => new ObjectMapOpNode(v, rhs)
    case _ => new ObjectMapOpNode(new ObjectTypeCoercionNode(lhs), rhs)
  }
}
