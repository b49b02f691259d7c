/*
 * Exposes an AST node as a key named after the node's case-class name, with attributes that
 * describe the node. A NameSlot contributes its slot and name. Any node contributes its start and
 * end positions when its location has them. The attribute list is rebuilt on every call, and each
 * entry refers back to the wrapped node.
 */
package com.garletia.weave.interpreted.node.meta

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.interpreted.node.AstNode
import com.garletia.weave.interpreted.node.NameSlot
import com.garletia.weave.model.types.Type
import com.garletia.weave.model.values._
import com.garletia.weave.model.structure.{NameValuePair, QualifiedName}
import spire.math.Number

import scala.collection.mutable
class AstKeyWrapper(node: AstNode, actualTypes : Option[Seq[Type]]) extends KeyValue() {

  override def location() = node.location

  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = {
    val builder = new mutable.ArrayBuffer[NameValuePairValue]
    node match  {
      // The slot is added before the name, so attributes come out in the order slot, name,
      // startPos, endPos.
      case NameSlot(name, slot) =>
        builder += NameValuePairValue(
          NameValuePair(NameValue("slot"), NumberValue(Number.apply(slot))), node)
        builder += NameValuePairValue(NameValuePair(NameValue("name"), StringValue(name)),node)
      case _ => /*Nothing to Add*/
    }
    node.location().startPosition() match {
      case null =>
      case startPosition =>
        builder += NameValuePairValue(
          NameValuePair(NameValue("startPos"), StringValue(s"${startPosition.line},${startPosition.column},${startPosition.index}")),node)
    }
    node.location().endPosition() match {
      case null =>
      case endPosition =>
        builder += NameValuePairValue(
          NameValuePair(NameValue("endPos"), StringValue(s"${endPosition.line},${endPosition.column},${endPosition.index}")),node)
    }
    Some(AttributesValue(builder.result().toSeq, node))
  }

  /**
   * productPrefix is the node's case-class name, for example NameSlot, used as a key with no
   * namespace.
   */
  override def evaluate(implicit ctx: EvaluationContext): T =  QualifiedName(node.productPrefix, None)
}
