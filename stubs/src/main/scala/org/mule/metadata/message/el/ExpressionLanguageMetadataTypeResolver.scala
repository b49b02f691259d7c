// A plain stand-in for the ESB host's interface to resolve the metadata of expressions, not the real
// thing: only the members the expression language (012) and its host example call.
package org.mule.metadata.message.el

import org.mule.metadata.api.model.MetadataType
import org.mule.metadata.message.{MuleEventMetadataType, MuleEventMetadataTypeBuilder}
import org.mule.metadata.message.el.ExpressionLanguageMetadataTypeResolver.MessageCallback

trait ExpressionLanguageMetadataTypeResolver {
  def getInputType(expression: String, output: MetadataType, builder: MuleEventMetadataTypeBuilder, callback: MessageCallback): Unit

  def getOutputType(typeBindings: MuleEventMetadataType, expression: String, callback: MessageCallback): MetadataType
}

object ExpressionLanguageMetadataTypeResolver {
  trait MessageCallback {
    def warning(message: String): Unit

    def error(message: String): Unit
  }
}
