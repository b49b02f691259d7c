/*
 * Builds operator definitions with one, two or three named parameters. The String overloads wrap
 * the name in a user-defined identifier. They attach a custom resolver only when
 * CustomOpTypeResolver registers one for that name.
 */
package com.garletia.weave.ts

import com.garletia.weave.grammar._

/**
  * Type definition for an operator. It contains the operator identifier (<+>,-,+,or,and,>),
  * the set of expected parameters and the return type
  */
case class OpDefinition(name: OpIdentifier, params : Seq[OpParameter], returnType : WeaveType, customTypeResolver : Option[OpTypeResolver])

object UnaryOperator {

  /**
   * The default null for typeResolver becomes None through Option(null), meaning no custom
   * resolver.
   */
  def apply(name: UnaryOpIdentifier, rhs : WeaveType, returnType : WeaveType, typeResolver : OpTypeResolver = null) : OpDefinition = {
    OpDefinition(name, Seq(OpParameter("rhs", rhs)), returnType, Option(typeResolver))
  }

  def apply(name: String, rhs : WeaveType, returnType : WeaveType) : OpDefinition = {
    // For example, "mapObject" picks up MapObjectOpTypeResolver, while any unregistered name gets
    // null here and so None in the definition.
    apply(UserDefinedUnaryOpIdentifier(name), rhs, returnType, CustomOpTypeResolver.customOpTypeResolver.getOrElse(name, null))
  }

}

object BinaryOperator {

  def apply(name: BinaryOpIdentifier, lhs : WeaveType, rhs : WeaveType, returnType : WeaveType, typeResolver : OpTypeResolver = null) : OpDefinition = {
    // Parameter order is lhs then rhs, matching the order of invocation types a resolver receives
    // by position.
    OpDefinition(name, Seq(OpParameter("lhs", lhs), OpParameter("rhs", rhs)), returnType, Option(typeResolver))
  }

  def apply(name: String, lhs : WeaveType, rhs : WeaveType, returnType : WeaveType) : OpDefinition = {
    apply(UserDefinedBinaryOpIdentifier(name), lhs, rhs, returnType, CustomOpTypeResolver.customOpTypeResolver.getOrElse(name, null))
  }

}

object TernaryOperator {

  def apply(name: TernaryOpIdentifier, first : WeaveType, second : WeaveType, thirdParameter : (String, WeaveType), returnType : WeaveType, typeResolver : OpTypeResolver = null) : OpDefinition = {
    // The first two parameter names are fixed, while the third takes its name from the caller's
    // tuple.
    OpDefinition(name, Seq(OpParameter("first", first), OpParameter("second", second), OpParameter(thirdParameter._1, thirdParameter._2)), returnType, Option(typeResolver))
  }

  def apply(name: String, first : WeaveType, second : WeaveType, thirdParameter : (String, WeaveType), returnType : WeaveType) : OpDefinition = {
    apply(UserDefinedTernaryOpIdentifier(name), first, second, thirdParameter, returnType, CustomOpTypeResolver.customOpTypeResolver.getOrElse(name, null))
  }

}

/**
 * A parameter pairs a name with its expected type.
 */
case class OpParameter(name : String, wtype : WeaveType)
