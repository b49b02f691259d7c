/*
 * Wraps a node class chosen at runtime, with its argument nodes and expected argument types, and
 * builds the real node by reflection on first use. Value operations are then forwarded to that
 * node. refresh picks a public constructor whose parameter classes accept the argument nodes,
 * coerces mismatched arguments, and stores the instance in cachedNode. The matching methods
 * compare actual types against expectedTypes position by position, ignoring actual types beyond
 * the expected count.
 */
package com.garletia.weave.engine.ast.dynamic

import java.lang.reflect.Constructor

import com.garletia.weave.engine.ast.literals.TypeNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.{EvaluationContext, ExecutionException, InternalErrorException}
import com.garletia.weave.model.capabilities.{AttributesCapable, KeyCapable}
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.{AnyValue, AttributesValue, KeyValue, Value}

class DynamicNode(val expectedTypes: Seq[TypeNode], val parameters: Seq[_ <: ValueNode], val nodeClass: Class[_ <: ValueNode]) extends ValueNode with AnyValue with AttributesCapable with Product with KeyCapable {

  /**
   * Stays None until self or refresh runs; each refresh call replaces it with a newly built node.
   */
  var cachedNode: Option[ValueNode] = None

  // First public constructor whose parameter classes accept the given parameter nodes
  def constructor: Option[Constructor[_]] = {
    // Each constructor parameter class is tested against the runtime class of the node at the same
    // position. The first constructor where every test passes wins, and the search is repeated on
    // every call.
    nodeClass.getConstructors.find((c) => {
      c.getParameterTypes.zipWithIndex.map({
        case (parameterClass, idx) => {
          parameterClass.isAssignableFrom(parameters(idx).getClass)
        }
      }).reduce(_ && _)
    })
  }

  private def coercedParameters(implicit ctx: EvaluationContext): Seq[ValueNode] = {
    parameters.zip(constructor.get.getParameterTypes).zipWithIndex.map {
      case ((node, clazz), idx) => {
        // A node of the right class and exactly the expected type passes unchanged. Otherwise,
        // when an expected type exists and is not AnyType, the node is converted with asNode.
        // Nodes past the end of expectedTypes are kept as they are.
        if (clazz.isAssignableFrom(node.getClass) && idx < expectedTypes.length && node.valueType == expectedTypes(idx).t) {
          node
        } else if (idx < expectedTypes.length && expectedTypes(idx).t != AnyType) {
          node.typeCheckNode(node.valueType).asNode(expectedTypes(idx).t)
        } else node
      }
    }
  }

  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = this.self.attributes(ctx)

  def refresh(implicit ctx: EvaluationContext): ValueNode = {
    constructor match {
      case Some(c) =>
        // Arguments are coerced before newInstance, so the built node receives values of the
        // expected types.
        this.cachedNode = Some(c.newInstance(coercedParameters: _*).asInstanceOf[ValueNode])
        this.cachedNode.get
      // The error is reported at the location of the first argument node.
      case None => throw new InternalErrorException(parameters(0).location(), "Cannot find constructor")
    }

  }

  def self(implicit ctx: EvaluationContext): ValueNode =
    this.cachedNode match {
      case Some(node) => node
      case None => refresh
    }

  override def valueType(implicit ctx: EvaluationContext): Type = this.self.valueType(ctx)

  override def evaluate(implicit ctx: EvaluationContext): T = this.self.evaluate(ctx)

  override def compareTo(value: Value)(implicit ctx: EvaluationContext) = this.self.compareTo(value)

  override def isSimilarTo(value: Value)(implicit ctx: EvaluationContext): Boolean = this.self.isSimilarTo(value)

  override def materialize(implicit ctx: EvaluationContext): Value = this.self.materialize

  override def hashCode(implicit ctx: EvaluationContext): Int = this.self.hashCode(ctx)

  override def equals(value: Value)(implicit ctx: EvaluationContext): Boolean = this.self.equals(value)

  /**
   * The product view exposes only the expected types, not the arguments.
   */
  override def productElement(n: Int): Any = this.expectedTypes(n)

  override def schema(implicit ctx: EvaluationContext) = this.self.schema(ctx)

  override def productArity: Int = expectedTypes.length

  /**
   * Only the very same instance can compare equal.
   */
  override def canEqual(that: Any): Boolean = that.asInstanceOf[AnyRef] eq this

  private def matches(actualTypes: Seq[Type])(implicit ctx: EvaluationContext): Seq[Boolean] = {
    actualTypes.zipWithIndex.map({
      case (t, idx) => expectedTypes(idx).t.isAssignableFrom(t)
    })
  }

  def perfectMatch(actualTypes: Seq[Type])(implicit ctx: EvaluationContext): Boolean = {
    // For expected [String, Number] and actual [String, Number, Boolean], the Boolean is dropped
    // and both remaining positions must be assignable. An empty actual list gives true.
    val at = actualTypes.take(expectedTypes.length)
    at.indices.forall(idx => expectedTypes(idx).t.isAssignableFrom(at(idx)))
  }

  def partialMatch(actualTypes: Seq[Type])(implicit ctx: EvaluationContext): Boolean = {
    val at = actualTypes.take(expectedTypes.length)
    // True if at least one position is assignable; an empty actual list gives false.
    at.indices.exists(idx => expectedTypes(idx).t.isAssignableFrom(at(idx)))
  }

  def mismatches(actualTypes: Seq[Type])(implicit ctx: EvaluationContext): Seq[Type] = {
    val at = actualTypes.take(expectedTypes.length)
    at.zip(matches(at)).filterNot(_._2).map(_._1)
  }

  def coercibleMatch(actualTypes: Seq[Type])(implicit ctx: EvaluationContext): Boolean = {
    val at = actualTypes.take(expectedTypes.length)
    at.zipWithIndex.map({
      case (t, idx) => {
        val et = expectedTypes(idx).t
        // The check here runs in the reverse direction from perfectMatch: the actual type must
        // accept the expected one. On failure, the argument node at that position is coerced and
        // evaluated, and an ExecutionException or MatchError counts as no match.
        if (t.isAssignableFrom(et)) {
          true
        } else {
          try {
            et.coerce(parameters(idx)).evaluate
            true
          } catch {
            case e: ExecutionException => false
            case e: MatchError => false
          }
        }
      }
    }).reduce(_ && _)
  }

  override def key()(implicit ctx: EvaluationContext): KeyValue = {
    val selfNode = self
    // Falls back to an undefined key when the built node has no key.
    if (selfNode.isInstanceOf[KeyCapable]) {
      selfNode.asInstanceOf[KeyCapable].key
    } else {
      KeyValue.undefined
    }
  }
}

object DynamicNode {
  implicit def apply(nodes: Seq[_ <: ValueNode], types: Seq[Type],clazz: Class[_ <: ValueNode]): DynamicNode = {
    // Each bare Type is wrapped in a TypeNode with no location.
    new DynamicNode(types.map(t => new TypeNode(t, None)), nodes, clazz)
  }
}
