/*
 * Resolves operator lookups by asking each registered extension and concatenating their results;
 * the companion builds an instance with SystemExtension alone or with a given list.
 */
package com.garletia.weave.sdk

import com.garletia.weave.ts.OpDefinition

class WeaveSdkImpl(val extensions: Seq[Extension] = Seq()) extends WeaveSdk {
  override def isUnaryOpDefined(identifier: String): Boolean =
    // Stops at the first extension with a unary match; an empty extension list gives false.
    extensions.exists(hasUnaryOperatorDefined(identifier, _))

  private def hasUnaryOperatorDefined(opId: String, module: Extension): Boolean = module.unaryOpDefinitionsWith(opId).nonEmpty

  override def isBinaryOpDefined(identifier: String): Boolean =
    extensions.exists(hasBinaryOperatorDefined(identifier, _))

  override def binaryOpDefinitionsWith(identifier: String): Seq[OpDefinition] = {
    // Results keep extension order, and duplicates across extensions are kept.
    extensions.flatMap(_.binaryOpDefinitionsWith(identifier))
  }

  override def unaryOpDefinitionsWith(identifier: String): Seq[OpDefinition] = {
    extensions.flatMap(_.unaryOpDefinitionsWith(identifier))
  }

  override def ternaryOpDefinitionsWith(identifier: String): Seq[OpDefinition] = {
    extensions.flatMap(_.ternaryOpDefinitionsWith(identifier))
  }

  private def hasBinaryOperatorDefined(opId: String, module: Extension): Boolean = module.binaryOpDefinitionsWith(opId).nonEmpty
}

object WeaveSdkImpl {
  /**
   * Unlike the constructor's empty default, this registers SystemExtension.
   */
  def apply(): WeaveSdk = new WeaveSdkImpl(Seq(SystemExtension))

  def apply(extensions: Seq[Extension]): WeaveSdk = new WeaveSdkImpl(extensions)
}
