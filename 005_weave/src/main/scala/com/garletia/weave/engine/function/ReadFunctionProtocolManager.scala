/*
 * Finds ReadFunctionProtocolHandler implementations through Java's ServiceLoader, using this
 * object's class loader. The handler list and the names derived from it are built lazily on first
 * use. Lookups return the first matching handler in discovery order, or throw
 * InvalidProtocolException listing the known ids or protocol names.
 */
package com.garletia.weave.engine.function

import java.util.ServiceLoader

import com.garletia.weave.parser.ast.capabilities.location.Location

import scala.collection.JavaConversions._

object ReadFunctionProtocolManager {

  val serviceLoader = ServiceLoader.load(classOf[ReadFunctionProtocolHandler], this.getClass.getClassLoader)

  lazy val protocolHandlers = serviceLoader.iterator().toSeq

  lazy val protocolNames: Seq[String] = protocolHandlers.flatMap(_.protocols)

  lazy val protocolIds : Seq[String] = protocolHandlers.map(_.handlerId)

  def byId(id: String)(implicit location:Location): ReadFunctionProtocolHandler = {
    // Id matching ignores case, so "HTTP" finds a handler whose id is "http".
    protocolHandlers.find(_.handlerId.toLowerCase == id.toLowerCase) match {
      case Some(protocol) => protocol
      case None => throw new InvalidProtocolException(location, id, protocolIds)
    }
  }

  def byProtocol(protocolName: String)(implicit location:Location): ReadFunctionProtocolHandler = {
    // The handler decides through handles, so one handler may serve several protocol names.
    protocolHandlers.find(_.handles(protocolName)) match {
      case Some(protocol) => protocol
      case None => throw new InvalidProtocolException(location, protocolName, protocolNames)
    }
  }

}
