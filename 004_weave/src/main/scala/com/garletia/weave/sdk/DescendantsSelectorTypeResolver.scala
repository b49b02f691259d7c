/*
 * Types the descendants selector as an array of the unified type of every value nested in the
 * argument, gathered depth-first by descendants.
 */
package com.garletia.weave.sdk

import com.garletia.weave.ts._

object DescendantsSelectorTypeResolver extends CustomTypeResolver {
  override def resolve(invocationTypes : Seq[WeaveType], ctx : WeaveTypeResolutionContext, node : TypeNode) : Option[WeaveType] = {
    Some(ArrayType(TypeHelper.unify(descendants(invocationTypes.head))))
  }

  def descendants(weaveType: WeaveType) : Seq[WeaveType] = {
    weaveType match {
      case ot : ObjectType =>
        val keyValuePairTypes = ot.properties
        keyValuePairTypes.map(_.value) ++ keyValuePairTypes.flatMap(kvp => descendants(kvp.value))
      case arrayType : ArrayType =>
        Seq(arrayType.of) ++ descendants(arrayType.of)
      case unionType : UnionType =>
        unionType.of ++ unionType.of.flatMap(t => descendants(t))
      // A leaf returns itself, so leaves appear twice: {a: String} gives [String, String] before
      // unifying.
      case _ => Seq(weaveType)
    }
  }
}
