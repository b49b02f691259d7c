package com.garletia.weave.server

import spray.http.HttpHeaders._
import spray.http.HttpMethods._
import spray.http.{AllOrigins, StatusCodes}
import spray.routing._

/**
 * Lets pages served from other origins call the routes inside `cors`: every response gets the
 * CORS headers and a preflight OPTIONS request is answered with them.
 */
trait CorsSupport {
  this: HttpService =>

  private val corsHeaders = List(
    `Access-Control-Allow-Origin`(AllOrigins),
    `Access-Control-Allow-Methods`(GET, POST, OPTIONS),
    `Access-Control-Allow-Headers`("Origin", "X-Requested-With", "Content-Type", "Accept"))

  def cors: Directive0 = mapInnerRoute {
    route =>
      respondWithHeaders(corsHeaders) {
        route ~ options {
          complete(StatusCodes.OK)
        }
      }
  }
}
