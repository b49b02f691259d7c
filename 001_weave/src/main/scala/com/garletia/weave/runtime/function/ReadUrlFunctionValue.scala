/*
 * Resolves the source for a read call whose argument carries a protocol prefix. The argument is
 * split at its first "://". ReadFunctionProtocolManager then picks a handler for that name, and
 * the handler turns the rest into a SourceProvider.
 */
package com.garletia.weave.runtime.function

import com.garletia.weave.module.reader.SourceProvider
import com.garletia.weave.parser.location.Location
import com.garletia.weave.runtime.exception.ExecutionException

class ReadUrlFunctionValue() extends ReadFunctionValue {

  private def splitProtocol(sourceStr:String):(String, String) = {
    val protocolSeparator = "://"
    val protocolSeparatorIndex = sourceStr.indexOf(protocolSeparator)
    protocolSeparatorIndex match {
      case -1 => throw new EmptyProtocolException(location())
      case index:Int => (sourceStr.substring(0, index), sourceStr.substring(index + protocolSeparator.length))
    }
  }

  override protected def createSourceProvider(sourceStr: String): SourceProvider = {
    val readFunctionLocation = location()
    val (protocolName, uri) = splitProtocol(sourceStr)
    val protocol = ReadFunctionProtocolManager.byProtocol(protocolName)(readFunctionLocation)
    val sourceProvider = protocol.createSourceProvider(protocolName, uri)
    sourceProvider
  }
}

class EmptyProtocolException(override val location:Location) extends ExecutionException(location) {

  assert(location != null)

  override def getMessage(): String = "Protocol can't be empty."
}
