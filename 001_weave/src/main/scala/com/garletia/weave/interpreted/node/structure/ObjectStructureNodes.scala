/*
 * Nodes that build object keys, key/value and name/value pairs, attribute lists and namespaced
 * names. Pair and array-element nodes carry an optional condition through ConditionalNode but do
 * not test it themselves; the node that assembles the container must call condition first, as
 * AttributesNode does for its entries. Names resolve their namespace prefix against the execution
 * context and fail when it is undeclared.
 */
package com.garletia.weave.interpreted.node.structure

import com.garletia.weave.interpreted.ExecutionContext
import com.garletia.weave.interpreted.node.ValueNode
import com.garletia.weave.model.structure.{KeyValuePair, NameSeq, NameValuePair, Namespace, QualifiedName}
import com.garletia.weave.model.types.{BooleanType, StringType}
import com.garletia.weave.model.values._
import com.garletia.weave.runtime.exception.InvalidNamespacePrefixException

/**
 * An element of an object, array or attribute list written with a condition: (a: 1) when cond.
 */
trait ConditionalCapableNode {
  def condition(implicit ctx: ExecutionContext): Boolean
}

trait ConditionalNode extends ConditionalCapableNode {
  val cond: Option[ValueNode[_]]

  /**
   * No condition means the element is included, because forall on None is true. Otherwise the
   * condition's result is coerced to a boolean, and a failed coercion propagates.
   */
  override def condition(implicit ctx: ExecutionContext): Boolean = cond.forall(c => BooleanType.coerce(c.execute).evaluate)
}

/**
 * ns#name: the namespace is found by its prefix among the %namespace directives.
 */
class NamespaceNode(val prefix: String) extends ValueNode[Namespace] {
  override protected def doExecute(implicit ctx: ExecutionContext): Value[Namespace] = {
    // The prefix is looked up at each execution, so an undeclared prefix is reported only when the
    // name is evaluated.
    val uri = ctx.getNameSpaceUri(prefix).getOrElse(throw new InvalidNamespacePrefixException(location(), prefix))
    NamespaceValue(Namespace(prefix, uri.evaluate.toString), this)
  }
}

/**
 * A name, with its namespace when it has one.
 */
class NameNode(val keyName: ValueNode[_], val ns: Option[ValueNode[Namespace]]) extends ValueNode[QualifiedName] {
  override protected def doExecute(implicit ctx: ExecutionContext): Value[QualifiedName] =
    // The key name is coerced to a string first; the namespace node, when present, runs after it.
    NameValue(QualifiedName(StringType.coerce(keyName.execute).evaluate, ns.map(_.execute.evaluate)), this)
}

/**
 * The key of an object entry: a name and the attributes written on it.
 */
class KeyNode(val name: NameNode, val attributes: Option[AttributesNode]) extends ValueNode[QualifiedName] {
  override protected def doExecute(implicit ctx: ExecutionContext): Value[QualifiedName] =
    KeyValue(name.execute.evaluate, attributes.map(_.execute))
}

/**
 * (expression): a key whose name is computed.
 */
class DynamicKeyNode(val keyName: ValueNode[_], val attributes: Option[AttributesNode]) extends ValueNode[QualifiedName] {
  override protected def doExecute(implicit ctx: ExecutionContext): Value[QualifiedName] = {
    val key = keyName.execute
    // A computed key that already yields a qualified name keeps its namespace; any other value is
    // coerced to a string and gets no namespace.
    val name = key.evaluate match {
      case qualifiedName: QualifiedName => qualifiedName
      case _ => QualifiedName(StringType.coerce(key).evaluate, None)
    }
    KeyValue(name, attributes.map(_.execute))
  }
}

class KeyValuePairNode(val key: ValueNode[QualifiedName], val value: ValueNode[_], val cond: Option[ValueNode[_]] = None) extends ValueNode[KeyValuePair] with ConditionalNode with Product2[ValueNode[_], ValueNode[_]] {
  override def _1: ValueNode[_] = key

  override def _2: ValueNode[_] = value

  override protected def doExecute(implicit ctx: ExecutionContext): Value[KeyValuePair] =
    // The condition is not checked here, and the key runs before the value.
    KeyValuePairValue(KeyValuePair(key.execute, value.execute), this)
}

class NameValuePairNode(val key: ValueNode[QualifiedName], val value: ValueNode[_], val cond: Option[ValueNode[_]] = None) extends ValueNode[NameValuePair] with ConditionalNode with Product2[ValueNode[_], ValueNode[_]] {
  override def _1: ValueNode[_] = key

  override def _2: ValueNode[_] = value

  override protected def doExecute(implicit ctx: ExecutionContext): Value[NameValuePair] =
    NameValuePairValue(NameValuePair(key.execute, value.execute), this)
}

/**
 * @(name: value, ...): attributes whose condition is false are left out.
 */
class AttributesNode(val attributes: Seq[NameValuePairNode]) extends ValueNode[NameSeq] {
  override protected def doExecute(implicit ctx: ExecutionContext): Value[NameSeq] = {
    // Conditions are tested before each entry runs, so an excluded attribute's value is never
    // evaluated; an empty list gives an empty attribute value.
    val values = attributes.filter(_.condition).map(_.execute.asInstanceOf[NameValuePairValue])
    AttributesValue(values, this)
  }

  override def productArity: Int = attributes.length

  override def productElement(n: Int): Any = attributes(n)
}

/**
 * An array element written with a condition: (value) when cond.
 */
class ConditionalValueNode(val value: ValueNode[_], val cond: Option[ValueNode[_]]) extends ValueNode[Any] with ConditionalNode with Product1[ValueNode[_]] {
  override def _1: ValueNode[_] = value

  /**
   * The wrapped value is returned as it is; whether it is kept is decided by the container through
   * condition.
   */
  override protected def doExecute(implicit ctx: ExecutionContext): Value[Any] = value.execute.asInstanceOf[Value[Any]]
}
