/*
 * Finds `ReadFunctionProtocolHandler` implementations through the Java `ServiceLoader`, using this
 * object's class loader, and looks handlers up by id or by protocol name. The handler list is
 * built lazily on first use and then kept. The derived names and ids are passed to
 * `InvalidProtocolException` when a lookup fails.
 */
package com.garletia.weave.runtime.function

import java.util.ServiceLoader

import com.garletia.weave.parser.location.Location

import scala.collection.JavaConversions

object ReadFunctionProtocolManager {

  val serviceLoader = ServiceLoader.load(classOf[ReadFunctionProtocolHandler], getClass.getClassLoader)

  lazy val protocolHandlers: Seq[ReadFunctionProtocolHandler] = JavaConversions.asScalaIterator(serviceLoader.iterator()).toSeq

  lazy val protocolNames: Seq[String] = {
    protocolHandlers.flatMap(_.protocols)
  }

  lazy val protocolIds: Seq[String] = {
    protocolHandlers.map(_.handlerId)
  }

  def byId(id: String)(implicit location: Location): ReadFunctionProtocolHandler = {
    // Ids match case-insensitively, so "CSV" finds a handler whose id is "csv".
    protocolHandlers.find(_.handlerId.toLowerCase() == id.toLowerCase) match {
      case Some(protocol) => protocol
      case None => throw new InvalidProtocolException(location, id, protocolIds)
    }
  }

  def byProtocol(protocolName: String)(implicit location: Location): ReadFunctionProtocolHandler = {
    // If several handlers accept a name, the first in discovery order wins.
    protocolHandlers.find(_.handles(protocolName)) match {
      case Some(protocol) => protocol
      case None => throw new InvalidProtocolException(location, protocolName, protocolNames)
    }
  }

}
