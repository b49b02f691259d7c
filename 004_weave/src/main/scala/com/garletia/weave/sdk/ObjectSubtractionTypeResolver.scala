/*
 * Computes the result type of removing a key from an object type: the last invocation type is
 * coerced to a name type, and properties whose key name matches it are filtered out of the first
 * type; a non-object first type yields an empty object.
 */
package com.garletia.weave.sdk

import com.garletia.weave.parser.ast.QName
import com.garletia.weave.parser.ast.operators.OpNode
import com.garletia.weave.ts._

object ObjectSubtractionTypeResolver extends CustomTypeResolver with OpTypeResolver {

  /**
   * The operator form delegates with a null TypeNode, which the shared resolve body never reads.
   */
  override def resolve(opDefinition: OpDefinition, invocationTypes: Seq[WeaveType], ctx: WeaveTypeResolutionContext, opNode: OpNode): Option[WeaveType] = resolve(invocationTypes, ctx, null)

  override def resolve(invocationTypes: Seq[WeaveType], ctx: WeaveTypeResolutionContext, node: TypeNode): Option[WeaveType] = {
    val nameType: NameType = TypeCoercer.coerce(NameType(), invocationTypes.last).get.asInstanceOf[NameType]
    invocationTypes.head match {
      case ObjectType(properties) => {
        val resultProps = properties.filter {
          case KeyValuePairType(key: KeyType, _, _) => {
            key.name match {
              case nameKey: NameType => {
                nameKey.value match {
                  case Some(strKey: QName) => {
                    // An empty name type removes nothing, and keys without a QName value are kept.
                    if (nameType.value.isDefined)
                      strKey.matches(nameType.value.get) == false
                    else true
                  }
                  case None => true
                }
              }
              case _ => true
            }
          }
          case _ => true
        }
        Some(ObjectType(resultProps))
      }
      case _ => Some(ObjectType())
    }
  }
}
