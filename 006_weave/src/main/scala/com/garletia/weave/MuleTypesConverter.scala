/*
 * Converts type descriptions both ways between Weave's type model and Mule metadata types.
 * toMuleType walks a WeaveType recursively through transformToMuleType, which returns builders
 * that are built only once, at the top. Reference types are cached in a shared map, so each
 * conversion locks that map and clears it before and after. toWeaveType goes the other way by
 * matching on Mule model classes, and uses toWeaveAttributes and toWeaveQName for keys and
 * attributes. Several mappings lose detail, so converting a type and then converting it back may
 * not give the original.
 */
package com.garletia.weave

import com.garletia.weave.parser.ast.{QName => WeaveQName}
import org.mule.metadata.api.builder.{BaseTypeBuilder, TypeBuilder}
import org.mule.metadata.api.model.{IntersectionType, MetadataFormat, MetadataType, ObjectKeyType, TupleType}
import com.garletia.weave.ts._

import javax.xml.namespace.{QName => MuleQName}

import scala.collection.JavaConversions._
import scala.collection.mutable

/**
 * Converts between Weave Types and Mule Types
 */
object MuleTypesConverter {

  // Builders already created for named reference types, keyed by reference name
  private val referenceBuilder : mutable.Map[String,TypeBuilder[_ <: MetadataType]] = mutable.Map()

  /**
   * The lock on referenceBuilder is held for the whole conversion, so concurrent callers never
   * share cached reference builders. Clearing it first, and again in finally, keeps builders from
   * one call out of the next even when the conversion throws.
   */
  def toMuleType(wtype: WeaveType, format: MetadataFormat) : MetadataType = {
    referenceBuilder.synchronized {
      referenceBuilder.clear()
      try transformToMuleType(wtype, format).build() finally referenceBuilder.clear()
    }
  }

  /**
   * Returns an unbuilt builder so that callers can nest it inside a parent builder. Each call
   * creates a fresh BaseTypeBuilder for the given format.
   */
  private def transformToMuleType(wtype: WeaveType, format: MetadataFormat) : TypeBuilder[_ <: MetadataType] = {
    val metaDataBuilder = BaseTypeBuilder.create(format)

    wtype match {
      case tt: ObjectType =>
        val objectBuilder = metaDataBuilder.objectType()
        // A property becomes a field only if its key is a KeyType whose name is a NameType holding
        // Some qualified name. Any other property is dropped without error, for example a key
        // whose name value is None.
        tt.properties.foreach {
          property =>
            property.key match {
              case kt: KeyType =>
                kt.name match {
                  case nt: NameType =>
                    nt.value match {
                      case Some(qName) =>
                        val field = objectBuilder.addField()
                        // A missing namespace is passed as null, which the javax QName constructor
                        // stores as the empty namespace URI.
                        val key = field.key(new MuleQName(qName.ns.orNull, qName.name))
                        field.value(transformToMuleType(property.value, format))
                        // Key attributes follow the same rule as fields: only attributes with a
                        // concrete NameType name are added.
                        kt.attrs.foreach {
                          attr =>
                            attr.name match {
                              case nt: NameType =>
                                nt.value match {
                                  case Some(qName) =>
                                    val attrBuilder = key.addAttribute()
                                    attrBuilder.name(new MuleQName(qName.ns.orNull, qName.name))
                                    attrBuilder.value(transformToMuleType(attr.value, format))
                                  case None =>
                                }
                              case _ =>
                            }
                        }
                        // An optional Weave property becomes a field that is not required;
                        // toWeaveType reverses this with !isRequired.
                        field.required(!property.optional)

                      case None =>
                    }
                  case _ =>
                }
              case _ =>
            }
        }
        objectBuilder
      case tt: ReferenceType =>
        // The cache is cleared around each conversion, so a builder made for a reference name is
        // reused only within the same call. getOrElseUpdate resolves the type only when the name
        // is absent.
        referenceBuilder.getOrElseUpdate(tt.refName.variable.name, transformToMuleType(tt.resolveType(), format))
      case tt: ArrayType => metaDataBuilder.arrayType().of(transformToMuleType(tt.of, format))
      case tt: UnionType =>
        val unionBuilder = metaDataBuilder.unionType()
        tt.of.foreach {
          w: WeaveType => unionBuilder.of(transformToMuleType(w, format))
        }
        unionBuilder
      case tt: StringType => metaDataBuilder.stringType()
      case tt: AnyType => metaDataBuilder.anyType()
      case tt: BooleanType => metaDataBuilder.booleanType()
      case tt: NumberType => metaDataBuilder.numberType()
      case tt: DateTimeType => metaDataBuilder.dateTimeType()
      case tt: LocalDateType => metaDataBuilder.dateType()
      case tt: TimeType => metaDataBuilder.timeType()
      case tt: BinaryType => metaDataBuilder.binaryType()
      case tt: NullType => metaDataBuilder.nullType()
      case tt: UnknownType => metaDataBuilder.nothingType()
      // A range has no Mule counterpart, so it is described as an array of numbers.
      case tt: RangeType => metaDataBuilder.arrayType().of(metaDataBuilder.numberType())
      case tt: LocalDateTimeType => metaDataBuilder.localDateTimeType()
      case tt: LocalTimeType => metaDataBuilder.localTimeType()
      case tt: TimeZoneType => metaDataBuilder.timeZoneType()
      case tt: PeriodType => metaDataBuilder.periodType()
      // Types with no Mule equivalent (type values, URIs, type parameters, dynamic returns) all
      // become any.
      case tt: TypeType => metaDataBuilder.anyType()
      case tt: RegexType => metaDataBuilder.regexType()
      case tt: FunctionType =>
        val functionType = metaDataBuilder.functionType()
        // Parameters are added in their declared order, so positional meaning is kept.
        tt.params.foreach(p => {
          functionType.addParameterOf(p.name, transformToMuleType(p.wtype, format))
        })
        functionType.returnType(transformToMuleType(tt.returnType, format))
        functionType
      case tt: UriType => metaDataBuilder.anyType()
      case tt: TypeParameter =>  metaDataBuilder.anyType()
      case tt: DynamicReturnType =>  metaDataBuilder.anyType()
    }
  }

  /**
   * Unlike toMuleType, this path uses no shared state and needs no lock.
   */
  def toWeaveType(metadataType: MetadataType) : WeaveType = {
    metadataType match {
      case ot: org.mule.metadata.api.model.ObjectType =>
        val fields = ot.getFields.map(field => {
          val key: ObjectKeyType = field.getKey
          // Keys that are not plain names get a NameType with no value.
          val name: NameType = if (key.isName) {
            val qName: MuleQName = key.getName
            NameType(Some(toWeaveQName(qName)))
          } else {
            NameType()
          }

          val attrs: Iterable[NameValuePairType] = toWeaveAttributes(key)

          KeyValuePairType(KeyType(name, attrs.toSeq), toWeaveType(field.getValue), !field.isRequired)

        })
        ObjectType(fields.toSeq)
      case at: org.mule.metadata.api.model.ArrayType => ArrayType(toWeaveType(at.getType))
      case mt: org.mule.metadata.api.model.FunctionType =>
        // A function with no declared return type is given a Null return type.
        val returnType = if (mt.getReturnType.isPresent) {
          toWeaveType(mt.getReturnType.get())
        } else NullType()
        FunctionType(mt.getParameters.map((ftp) => {
          FunctionTypeParameter(ftp.getName, toWeaveType(ftp.getType))
        }), returnType)
      case nt: org.mule.metadata.api.model.AnyType => AnyType()
      // Position information in a tuple is lost: for example, a tuple of String and Number becomes
      // an array whose element type is whatever TypeHelper.unify makes of those two types.
      case tt: TupleType => ArrayType(TypeHelper.unify(tt.getTypes.map(toWeaveType)))
      case ut: org.mule.metadata.api.model.UnionType => UnionType(ut.getTypes.map(toWeaveType))
      case nt: org.mule.metadata.api.model.NullType => NullType()
      case st: org.mule.metadata.api.model.StringType => StringType()
      case bt: org.mule.metadata.api.model.BooleanType => BooleanType()
      case dt: org.mule.metadata.api.model.DateTimeType => DateTimeType()
      case rt: org.mule.metadata.api.model.RegexType => RegexType()
      case pt: org.mule.metadata.api.model.PeriodType => PeriodType()
      case ldtt: org.mule.metadata.api.model.LocalDateTimeType => LocalDateTimeType()
      case ntt: org.mule.metadata.api.model.BinaryType => BinaryType()
      case nt: org.mule.metadata.api.model.DateType => LocalDateType()
      case nt: org.mule.metadata.api.model.NumberType => NumberType()
      case tt: org.mule.metadata.api.model.TimeType => TimeType()
      case tzt: org.mule.metadata.api.model.TimeZoneType => TimeZoneType()
      case ltt: org.mule.metadata.api.model.LocalTimeType => LocalTimeType()
      // Nothing and Unknown map to each other in both directions.
      case ntt: org.mule.metadata.api.model.NothingType => UnknownType()
      // Void has no Weave counterpart and becomes Null.
      case vt: org.mule.metadata.api.model.VoidType => NullType()
      // Intersections are not modelled, so they widen to Any.
      case it: IntersectionType => AnyType()
    }
  }

  /**
   * Produces one name/value pair for each attribute on the key. Attribute names use the same rule
   * as field keys.
   */
  def toWeaveAttributes(key: ObjectKeyType): Iterable[NameValuePairType] = {
    key.getAttributes.map {
      attrKey0 => {
        val attrKey = attrKey0.getKey
        val attrName = if (attrKey.isName) {
          val name = attrKey.getName
          NameType(Some(toWeaveQName(name)))
        } else {
          NameType()
        }
        NameValuePairType(attrName, toWeaveType(attrKey0.getValue()))
      }
    }
  }

  def toWeaveQName(name: MuleQName) : WeaveQName = {
    val uri = name.getNamespaceURI
    // A null or empty namespace URI becomes None, so QName("", "id") converts to WeaveQName("id",
    // None), which matches the orNull mapping used in toMuleType.
    val maybe: Option[String] = if (uri== null || uri.isEmpty) {
      None
    } else Option(uri)
    WeaveQName(name.getLocalPart, maybe)
  }

}
