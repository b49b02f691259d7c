/*
 * Chooses at run time which of several candidate implementations (rules) should handle a call,
 * based on the value types of the call's parameters, and then forwards every value operation to
 * the chosen rule. The lookup tries a perfect type match first, then a coercible match, and its
 * result is memoized per (types, context) pair and also cached on the node. Each forwarding method
 * retries once with a fresh lookup when the cached choice raises TypeCheckException. If no rule
 * fits, the node throws DynamicDispatchException, listing a partially matching rule if there is
 * one.
 */
package com.garletia.weave.engine.ast.dynamic

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.memoize
import com.garletia.weave.engine.ast._
import com.garletia.weave.engine.ast.coercion.TypeCheckException
import com.garletia.weave.model.capabilities.{AttributesCapable, KeyCapable}
import com.garletia.weave.model.types._
import com.garletia.weave.model.values._

class DynamicDispatchNode(rules: Seq[DynamicNode]) extends ValueNode with Product with KeyCapable {

  /**
   * Stays None until the first dispatch. Holds Some(null) after a lookup that found no rule, so
   * later calls rethrow without searching again unless a refresh is forced.
   */
  var cachedNode: Option[DynamicNode] = None

  /**
   * Every rule is built over the same parameter nodes, so the first rule's parameters stand for
   * all of them. An empty rules sequence fails here.
   */
  def actualTypes(implicit ctx: EvaluationContext): Seq[Type] = rules(0).parameters.map(v => v.valueType)

  private def parameters: Seq[ValueNode] = rules(0).parameters

  private def expectedTypes(implicit ctx: EvaluationContext): Seq[Seq[Type]] = rules.map(t => t.expectedTypes.map(p => p.t))

  private def maxExpectedTypes(implicit ctx: EvaluationContext): Int = rules.map(t => t.expectedTypes.length).max

  /**
   * Rules are scanned in declaration order and the first match wins. Any perfect match beats all
   * coercible ones, even a coercible rule listed earlier.
   */
  val ruleFinder: (Seq[Type], EvaluationContext) => DynamicNode = memoize((actualTypes: Seq[Type], ctx: EvaluationContext) => {
    perfectRule(actualTypes)(ctx)
      .orElse(coercibleRule(actualTypes)(ctx))
      .orNull
  })

  /**
    * Evaluates if the cache is not valid or it's forced to refresh
    */
  def dynamicNode(forceRefresh: Boolean = false)(implicit ctx: EvaluationContext): DynamicNode = {
    // A forced refresh discards the cache but still goes through the memoized ruleFinder, so it
    // only finds a new rule if the actual types have changed.
    if (forceRefresh || !cachedNode.isDefined) {
      cachedNode = Some(ruleFinder(actualTypes, ctx))
    }
    cachedNode.get
  }

  private def dispatchNode(forceRefresh: Boolean = false)(implicit ctx: EvaluationContext): Value = {
    val dn = dynamicNode(forceRefresh)
    if (dn != null) {
      dn
    } else {
      val currActualTypes: Seq[Type] = actualTypes
      // The partial rule is used only to make the error message more precise; it is never
      // dispatched to.
      val maybePartial = partialRule(currActualTypes)
      if (maybePartial.isDefined) {
        val partial: DynamicNode = maybePartial.get
        // Partial match, report only as many actual types as the rule expects
        throw new DynamicDispatchException(this.location(), currActualTypes.take(partial.expectedTypes.length), Seq(partial.expectedTypes.map(t => t.t)))
      } else {
        // Example: with three actual types and rules expecting one and two parameters, only the
        // first two types are reported, together with both rules' expected type lists.
        throw new DynamicDispatchException(this.location(), currActualTypes.take(maxExpectedTypes), expectedTypes)
      }
    }
  }

  /**
   * The same pattern repeats in each override below: on TypeCheckException, re-resolve the rule
   * once and retry. A second failure propagates to the caller.
   */
  override def valueType(implicit ctx: EvaluationContext): Type = {
    try {
      dispatchNode().valueType
    } catch {
      case e: TypeCheckException =>
        dispatchNode(true).valueType
    }
  }

  override def schema(implicit ctx: EvaluationContext): Option[SchemaValue] = {
    try {
      dispatchNode().schema
    } catch {
      case e: TypeCheckException =>
        dispatchNode(true).schema
    }
  }

  override def evaluate(implicit ctx: EvaluationContext): T = {
    try {
      dispatchNode().evaluate.asInstanceOf[T]
    } catch {
      case e: TypeCheckException =>
        dispatchNode(true).evaluate.asInstanceOf[T]
    }
  }

  override def materialize(implicit ctx: EvaluationContext): Value = {
    try {
      dispatchNode().materialize
    } catch {
      case e: TypeCheckException =>
        dispatchNode(true).materialize
    }
  }

  override def hashCode(implicit ctx: EvaluationContext): Int = {
    try {
      dispatchNode().hashCode(ctx)
    } catch {
      case e: TypeCheckException =>
        dispatchNode(true).hashCode(ctx)
    }
  }

  override def equals(other: Value)(implicit ctx: EvaluationContext): Boolean = {
    try {
      dispatchNode().equals(other)
    } catch {
      case e: TypeCheckException =>
        dispatchNode(true).equals(other)
    }
  }

  override def isSimilarTo(other: Value)(implicit ctx: EvaluationContext): Boolean = {
    try {
      dispatchNode().isSimilarTo(other)
    } catch {
      case e: TypeCheckException =>
        dispatchNode(true).isSimilarTo(other)
    }
  }

  override def compareTo(other: Value)(implicit ctx: EvaluationContext): spire.math.Number = {
    try {
      dispatchNode().compareTo(other)
    } catch {
      case e: TypeCheckException =>
        dispatchNode(true).compareTo(other)
    }
  }

  private def partialRule(at: Seq[Type])(implicit ctx: EvaluationContext): Option[DynamicNode] = {
    rules.collectFirst {
      case a: DynamicNode if a.partialMatch(at) => a
    }
  }

  private def perfectRule(at: Seq[Type])(implicit ctx: EvaluationContext): Option[DynamicNode] = {
    rules.collectFirst {
      case a: DynamicNode if a.perfectMatch(at)(ctx) => a
    }
  }

  private def coercibleRule(at: Seq[Type])(implicit ctx: EvaluationContext): Option[DynamicNode] = {
    rules.collectFirst {
      case a: DynamicNode if a.coercibleMatch(at)(ctx) => a
    }
  }

  /**
   * Parameters come first, then rules. Example: with 2 parameters and 3 rules, n = 0 and 1 return
   * the parameters, and n = 2 to 4 return rules 0 to 2.
   */
  override def productElement(n: Int): Any = {
    if (n < parameters.length) {
      parameters(n)
    } else {
      rules(n - parameters.length)
    }
  }

  override def productArity: Int = parameters.length + rules.length

  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] =
    dispatchNode() match {
      case ac: AttributesCapable => ac.attributes
      case _ => None
    }

  override def key()(implicit ctx: EvaluationContext): KeyValue =
    dispatchNode() match {
      case kc: KeyCapable => kc.key()
      case _ => KeyValue.undefined
    }

  /**
   * Memoizes requiresFrame after its first computation; it is never cleared.
   */
  private var _requiresFrame: Option[Boolean] = None

  override def requiresFrame(implicit ctx: EvaluationContext): Boolean = {
    if (_requiresFrame.isDefined) {
      _requiresFrame.get
    } else {
      // True if any parameter that is a ValueNode requires a frame. With no such parameters the
      // fold yields false.
      val result = rules(0).parameters.collect {
        case vn: ValueNode => // deberia ser de mayor alcance?
          vn.requiresFrame
      }.foldLeft(false)(_ || _)
      _requiresFrame = Some(result)
      result
    }
  }
}

object DynamicDispatchNode {

  object Debug extends Enumeration {
    type Debug = Value
    val Trace, Resolve = Value
  }

  /**
   * Builds one DynamicNode for each (types, class) pair, all sharing the same parameter nodes. The
   * order of the pairs sets the rule priority.
   */
  implicit def apply(nodes: Seq[_ <: ValueNode], rules: (Seq[Type], Class[_ <: ValueNode])*): ValueNode = {
    val dispatchRules = rules.map(t => DynamicNode.apply(nodes, t._1, t._2))
    new DynamicDispatchNode(dispatchRules)
  }
}
