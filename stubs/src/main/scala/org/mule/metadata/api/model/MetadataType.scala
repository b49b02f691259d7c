// A plain stand-in for the ESB host's metadata types and formats, not the real thing: only the
// members the expression language (012, with MuleTypesConverter of 006) and its host example call.
// Each type prints in a short form such as `{n: Number}`.
package org.mule.metadata.api.model

import java.util.Optional
import javax.xml.namespace.QName

import scala.collection.JavaConverters._

class MetadataFormat(val id: String, label: String, mimeType: String) {
  override def toString: String = id
}

object MetadataFormat {
  val JAVA = new MetadataFormat("java", "java", "application/java")
}

sealed abstract class MetadataType {
  def getMetadataFormat: MetadataFormat

  override def toString: String = getClass.getSimpleName.stripSuffix("Type")
}

case class AnyType(getMetadataFormat: MetadataFormat) extends MetadataType
case class NothingType(getMetadataFormat: MetadataFormat) extends MetadataType
case class VoidType(getMetadataFormat: MetadataFormat) extends MetadataType
case class NullType(getMetadataFormat: MetadataFormat) extends MetadataType
case class StringType(getMetadataFormat: MetadataFormat) extends MetadataType
case class BooleanType(getMetadataFormat: MetadataFormat) extends MetadataType
case class NumberType(getMetadataFormat: MetadataFormat) extends MetadataType
case class BinaryType(getMetadataFormat: MetadataFormat) extends MetadataType
case class RegexType(getMetadataFormat: MetadataFormat) extends MetadataType
case class DateTimeType(getMetadataFormat: MetadataFormat) extends MetadataType
case class DateType(getMetadataFormat: MetadataFormat) extends MetadataType
case class TimeType(getMetadataFormat: MetadataFormat) extends MetadataType
case class LocalDateTimeType(getMetadataFormat: MetadataFormat) extends MetadataType
case class LocalTimeType(getMetadataFormat: MetadataFormat) extends MetadataType
case class TimeZoneType(getMetadataFormat: MetadataFormat) extends MetadataType
case class PeriodType(getMetadataFormat: MetadataFormat) extends MetadataType

case class ArrayType(getMetadataFormat: MetadataFormat, getType: MetadataType) extends MetadataType {
  override def toString: String = s"Array<$getType>"
}

case class TupleType(getMetadataFormat: MetadataFormat, types: Seq[MetadataType]) extends MetadataType {
  def getTypes: java.util.List[MetadataType] = types.asJava
}

case class UnionType(getMetadataFormat: MetadataFormat, types: Seq[MetadataType]) extends MetadataType {
  def getTypes: java.util.List[MetadataType] = types.asJava

  override def toString: String = types.mkString(" | ")
}

/**
 * This intersection type carries only its format, unlike the library's, which also holds the types
 * it intersects.
 */
case class IntersectionType(getMetadataFormat: MetadataFormat) extends MetadataType

case class FunctionParameter(getName: String, getType: MetadataType)

case class FunctionType(getMetadataFormat: MetadataFormat, parameters: Seq[FunctionParameter], returnType: Option[MetadataType]) extends MetadataType {
  def getParameters: java.util.List[FunctionParameter] = parameters.asJava

  def getReturnType: Optional[MetadataType] = returnType.map(Optional.of[MetadataType]).getOrElse(Optional.empty[MetadataType]())

  override def toString: String = parameters.map(p => s"${p.getName}: ${p.getType}").mkString("(", ", ", ")") + " -> " + returnType.getOrElse("?")
}

case class AttributeKeyType(getName: QName) {
  def isName: Boolean = getName != null
}

case class AttributeFieldType(getKey: AttributeKeyType, value: MetadataType) {
  def getValue(): MetadataType = value
}

case class ObjectKeyType(getName: QName, attributes: Seq[AttributeFieldType]) {
  def isName: Boolean = getName != null

  def getAttributes: java.util.Collection[AttributeFieldType] = attributes.asJava
}

case class ObjectFieldType(getKey: ObjectKeyType, getValue: MetadataType, isRequired: Boolean) {
  override def toString: String = s"${getKey.getName.getLocalPart}${if (isRequired) "" else "?"}: $getValue"
}

case class ObjectType(getMetadataFormat: MetadataFormat, fields: Seq[ObjectFieldType]) extends MetadataType {
  def getFields: java.util.Collection[ObjectFieldType] = fields.asJava

  override def toString: String = fields.mkString("{", ", ", "}")
}
