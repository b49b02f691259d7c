package com.garletia.weave.engine.function

import com.garletia.weave.reader.SourceProvider

class ReadUrlFunctionValue extends ReadFunctionValue {

  private def splitProtocol(sourceStr : String) = {
    val protocolSeparator = "://"
    val protocolSeparatorIndex = sourceStr.indexOf(protocolSeparator)
    protocolSeparatorIndex match {
      case -1 => throw new EmptyProtocolException(this.location)
      case index => (sourceStr.substring(0, index), sourceStr.substring(index + protocolSeparator.length()))
    }
  }
  override protected def createSourceProvider(sourceStr: String): SourceProvider = {
    // Kept in implicit scope for the calls that follow.
    implicit val readFunctionLocation = this.location()
    val (protocolName, uri) = splitProtocol(sourceStr)
    val protocol = ReadFunctionProtocolManager.byProtocol(protocolName)
    protocol.createSourceProvider(protocolName, uri)
  }
}
