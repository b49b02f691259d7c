package com.garletia.weave.server

import akka.actor.{ActorSystem, Props}
import spray.can.Http
import spray.routing.HttpServiceActor

class ServiceActor extends HttpServiceActor with Service {
  def receive = runRoute(mainRoute)
}

/**
 * Starts the service on localhost, on the port given as first argument (8080 by default).
 */
object Boot {

  def start(port: Int): ActorSystem = {
    implicit val system = ActorSystem("weave-server")
    val service = system.actorOf(Props[ServiceActor], "weave-service")
    akka.io.IO(Http) ! Http.Bind(service, interface = "localhost", port = port)
    system
  }

  def main(args: Array[String]): Unit = {
    start(args.headOption.map(_.toInt).getOrElse(8080))
  }
}
