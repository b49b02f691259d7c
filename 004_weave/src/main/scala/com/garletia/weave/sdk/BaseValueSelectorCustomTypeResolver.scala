/*
 * Shared by the selector resolvers: resolve normalises the name argument, unwraps arrays and
 * unions of the left type, and passes each remaining type to the subclass's select.
 */
package com.garletia.weave.sdk

import com.garletia.weave.parser.ast.QName
import com.garletia.weave.ts._

trait BaseValueSelectorCustomTypeResolver extends CustomTypeResolver {

  override def resolve(actualTypes : Seq[WeaveType], ctx : WeaveTypeResolutionContext, node : TypeNode) : Option[WeaveType] = {
    // Only StringType and NameType are matched here; any other second type throws a MatchError.
    val nameType: NameType = actualTypes(1) match {
      case StringType(x) => NameType(x.map(QName(_)))
      case nt: NameType => nt
    }

    val leftType = actualTypes.head
    resolve(leftType, nameType, ctx)
  }

  def resolve(leftType: WeaveType, nameType: NameType, ctx : WeaveTypeResolutionContext) : Option[WeaveType] = {
    leftType match {
      case ArrayType(of) =>
        val result: Option[WeaveType] = resolve(of, nameType, ctx)
        if (result.isDefined)
          Some(ArrayType(result.get))
        else
          Some(ArrayType(UnknownType()))
      case UnionType(of) =>
        // Only object and union members are kept, so in Object | Number only the object is
        // searched; None results are dropped before unifying.
        val types: Seq[WeaveType] = of.filter(wtype => {
          wtype match {
            case _: ObjectType => true
            case _: UnionType => true
            case _ => false
          }
        }).flatMap(wtype => {
          resolve(wtype, nameType, ctx)}
        )
        Some(TypeHelper.unify(types))
      case _ => select(leftType, nameType, ctx)
    }
  }

  def select(leftType: WeaveType, nameType: NameType, ctx : WeaveTypeResolutionContext) : Option[WeaveType]
}
