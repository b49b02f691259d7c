package com.garletia.weave.sdk

import com.garletia.weave.ts._

/**
  * Root of the representation of a Weave Sdk
  */
trait WeaveSdk {

  /**
    * List of extensions available
    */
  def extensions: Seq[Extension]

  /**
    * Checks whether any extension defines a [[com.garletia.weave.ts.UnaryOperator]] with the given name.
    *
    * @param identifier Name of the operator
    * @return true if any extension defines the operator, false otherwise.
    */
  def isUnaryOpDefined(identifier: String): Boolean

  /**
    * Checks whether any extension defines a [[com.garletia.weave.ts.BinaryOperator]] with the given name.
    *
    * @param identifier Name of the operator
    * @return true if any extension defines the operator, false otherwise.
    */
  def isBinaryOpDefined(identifier: String): Boolean

  /**
    * Return a Sequence of [[com.garletia.weave.ts.OpDefinition]] of [[com.garletia.weave.ts.BinaryOperator]] with the given name.
    *
    * @param identifier Name of the operator definition
    * @return Sequence of [[com.garletia.weave.ts.BinaryOperator]] with name, empty Sequence if there is no defined operator with such name.
    */
  def binaryOpDefinitionsWith(identifier: String): Seq[OpDefinition]

  /**
    * Return a Sequence of [[com.garletia.weave.ts.OpDefinition]] of [[com.garletia.weave.ts.UnaryOperator]] with the given name.
    *
    * @param identifier Name of the operator definition
    * @return Sequence of [[com.garletia.weave.ts.UnaryOperator]] with name, empty Sequence if there is no defined operator with such name.
    */
  def unaryOpDefinitionsWith(identifier: String): Seq[OpDefinition]

  /**
    * Returns a Sequence of [[com.garletia.weave.ts.OpDefinition]] of [[com.garletia.weave.ts.TernaryOperator]] with the given name.
    *
    * @param identifier Name of the operator definition
    * @return Sequence of [[com.garletia.weave.ts.TernaryOperator]] with name, empty Sequence if there is no defined operator with such name.
    */
  def ternaryOpDefinitionsWith(identifier: String): Seq[OpDefinition]
}
