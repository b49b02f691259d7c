/*
 * Supplies spray-json formats for the server's request and response case classes, each built from
 * its case class and field count, for use with complete.
 */
package com.garletia.weave.server

import spray.json._

object ServiceJsonProtocol extends DefaultJsonProtocol {

  implicit val PositionFormat = jsonFormat2(Position)
  implicit val ErrorResponseFormat = jsonFormat6(ErrorResponse)
  implicit val InputFormat = jsonFormat2(Input)
  implicit val IOFormat = jsonFormat2(IO)
  implicit val AutoCompleteOptionFormat = jsonFormat1(AutoCompleteOption)
  implicit val AutoCompleteFormat = jsonFormat1(AutoComplete)
}
