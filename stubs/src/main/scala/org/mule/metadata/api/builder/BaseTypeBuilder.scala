// A plain stand-in for the ESB host's metadata type builders, not the real thing: only the members
// the expression language (012, with MuleTypesConverter of 006) calls. A builder builds its parts
// when its own build() is called.
package org.mule.metadata.api.builder

import javax.xml.namespace.QName

import org.mule.metadata.api.model._

trait TypeBuilder[T <: MetadataType] {
  def build(): T
}

class BaseTypeBuilder(format: MetadataFormat) {
  private def of[T <: MetadataType](metadataType: MetadataFormat => T): TypeBuilder[T] = new TypeBuilder[T] {
    override def build(): T = metadataType(format)
  }

  /**
   * These methods return a builder whose only member is build(), unlike the library's
   * type-specific builders; the string builder there, for example, can add enum values or a
   * pattern.
   */
  def anyType(): TypeBuilder[AnyType] = of(AnyType)
  def nothingType(): TypeBuilder[NothingType] = of(NothingType)
  def nullType(): TypeBuilder[NullType] = of(NullType)
  def stringType(): TypeBuilder[StringType] = of(StringType)
  def booleanType(): TypeBuilder[BooleanType] = of(BooleanType)
  def numberType(): TypeBuilder[NumberType] = of(NumberType)
  def binaryType(): TypeBuilder[BinaryType] = of(BinaryType)
  def regexType(): TypeBuilder[RegexType] = of(RegexType)
  def dateTimeType(): TypeBuilder[DateTimeType] = of(DateTimeType)
  def dateType(): TypeBuilder[DateType] = of(DateType)
  def timeType(): TypeBuilder[TimeType] = of(TimeType)
  def localDateTimeType(): TypeBuilder[LocalDateTimeType] = of(LocalDateTimeType)
  def localTimeType(): TypeBuilder[LocalTimeType] = of(LocalTimeType)
  def timeZoneType(): TypeBuilder[TimeZoneType] = of(TimeZoneType)
  def periodType(): TypeBuilder[PeriodType] = of(PeriodType)

  def objectType(): ObjectTypeBuilder = new ObjectTypeBuilder(format)
  def arrayType(): ArrayTypeBuilder = new ArrayTypeBuilder(format)
  def unionType(): UnionTypeBuilder = new UnionTypeBuilder(format)
  def functionType(): FunctionTypeBuilder = new FunctionTypeBuilder(format)
}

object BaseTypeBuilder {
  def create(format: MetadataFormat): BaseTypeBuilder = new BaseTypeBuilder(format)
}

class ObjectTypeBuilder(format: MetadataFormat) extends TypeBuilder[ObjectType] {
  private var fields = Vector[ObjectFieldTypeBuilder]()

  def addField(): ObjectFieldTypeBuilder = {
    val field = new ObjectFieldTypeBuilder(format)
    fields :+= field
    field
  }

  override def build(): ObjectType = ObjectType(format, fields.map(_.build()))
}

/**
 * A field without a value builder is of any type; a field is required unless set otherwise.
 */
class ObjectFieldTypeBuilder(format: MetadataFormat) {
  private var key: ObjectKeyBuilder = _
  private var value: TypeBuilder[_ <: MetadataType] = BaseTypeBuilder.create(format).anyType()
  private var isRequired = true

  def key(name: QName): ObjectKeyBuilder = { key = new ObjectKeyBuilder(name, format); key }

  def value(value: TypeBuilder[_ <: MetadataType]): ObjectFieldTypeBuilder = { this.value = value; this }

  def required(isRequired: Boolean): ObjectFieldTypeBuilder = { this.isRequired = isRequired; this }

  def build(): ObjectFieldType = ObjectFieldType(key.build(), value.build(), isRequired)
}

class ObjectKeyBuilder(name: QName, format: MetadataFormat) {
  private var attributes = Vector[AttributeFieldTypeBuilder]()

  def addAttribute(): AttributeFieldTypeBuilder = {
    val attribute = new AttributeFieldTypeBuilder(format)
    attributes :+= attribute
    attribute
  }

  def build(): ObjectKeyType = ObjectKeyType(name, attributes.map(_.build()))
}

/**
 * An attribute whose value builder is not given is of any type.
 */
class AttributeFieldTypeBuilder(format: MetadataFormat) {
  private var name: QName = _
  private var value: TypeBuilder[_ <: MetadataType] = BaseTypeBuilder.create(format).anyType()

  def name(name: QName): AttributeFieldTypeBuilder = { this.name = name; this }

  def value(value: TypeBuilder[_ <: MetadataType]): AttributeFieldTypeBuilder = { this.value = value; this }

  def build(): AttributeFieldType = AttributeFieldType(AttributeKeyType(name), value.build())
}

/**
 * An array whose item builder is not given is an array of any.
 */
class ArrayTypeBuilder(format: MetadataFormat) extends TypeBuilder[ArrayType] {
  private var item: TypeBuilder[_ <: MetadataType] = BaseTypeBuilder.create(format).anyType()

  def of(item: TypeBuilder[_ <: MetadataType]): ArrayTypeBuilder = { this.item = item; this }

  def of(): BaseTypeBuilder = BaseTypeBuilder.create(format)

  override def build(): ArrayType = ArrayType(format, item.build())
}

class UnionTypeBuilder(format: MetadataFormat) extends TypeBuilder[UnionType] {
  private var types = Vector[TypeBuilder[_ <: MetadataType]]()

  def of(member: TypeBuilder[_ <: MetadataType]): UnionTypeBuilder = { types :+= member; this }

  override def build(): UnionType = UnionType(format, types.map(_.build()))
}

class FunctionTypeBuilder(format: MetadataFormat) extends TypeBuilder[FunctionType] {
  private var parameters = Vector[(String, TypeBuilder[_ <: MetadataType])]()
  private var returnType: Option[TypeBuilder[_ <: MetadataType]] = None

  def addParameterOf(name: String, parameterType: TypeBuilder[_ <: MetadataType]): FunctionTypeBuilder = { parameters :+= name -> parameterType; this }

  def returnType(returnType: TypeBuilder[_ <: MetadataType]): FunctionTypeBuilder = { this.returnType = Some(returnType); this }

  override def build(): FunctionType = FunctionType(format, parameters.map { case (name, t) => FunctionParameter(name, t.build()) }, returnType.map(_.build()))
}
