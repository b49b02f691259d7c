/*
 * A serializable tree of debugger values: objects hold fields, each field pairs a key with any
 * value, keys carry attributes, and arrays, functions, operators and simple strings make up the
 * rest. Each toString renders its children recursively, so printing the root prints the whole
 * tree.
 */
package com.garletia.weave.debugger

/**
 * Sealed, so every variant lives here and pattern matches over it can be checked for
 * exhaustiveness.
 */
sealed trait DebuggerValue extends Serializable

@SerialVersionUID(1000L)
case class ObjectDebuggerValue(fields: Array[FieldDebuggerValue], typeName: String) extends DebuggerValue {
  override def toString: String = s"{${fields.map(_.toString).mkString(", ")}} $typeName"
}

@SerialVersionUID(1000L)
case class FieldDebuggerValue(key: KeyDebuggerValue, value: DebuggerValue) extends DebuggerValue {
  override def toString: String = s"$key: $value"
}

@SerialVersionUID(1000L)
case class AttributeDebuggerValue(name: String, value: DebuggerValue) extends DebuggerValue {
  override def toString: String = s"$name : $value"
}

@SerialVersionUID(1000L)
case class KeyDebuggerValue(name: String, attr: Array[AttributeDebuggerValue]) extends DebuggerValue {
  /**
   * The attribute list is always wrapped, so a key "id" with no attributes prints "id @()".
   */
  override def toString: String = name + " @(" + attr.mkString(", ") + ")"
}

@SerialVersionUID(1000L)
case class ArrayDebuggerValue(values: Array[DebuggerValue], typeName: String) extends DebuggerValue {
  /**
   * For example, two SimpleDebuggerValue("1", "Number") entries under typeName "Array" print "[ 1
   * Number, 1 Number ] Array".
   */
  override def toString: String = s"[ ${values.map(_.toString).mkString(", ")} ] $typeName"
}

@SerialVersionUID(1000L)
case class DebuggerFunction(parameters: Array[String], typeName: String) extends DebuggerValue {
  /**
   * Unlike object, array and simple values, typeName is left out of the rendering.
   */
  override def toString: String = s"function(${parameters.mkString(", ")})"
}

@SerialVersionUID(1000L)
case class SimpleDebuggerValue(value: String, typeName: String) extends DebuggerValue {
  override def toString: String = s"$value $typeName"
}

@SerialVersionUID(1000L)
case class OperatorDebuggerValue(name: String, params: Array[DebuggerValue]) extends DebuggerValue {
  override def toString: String = s"$name -> ${params.mkString(", ")}"
}
