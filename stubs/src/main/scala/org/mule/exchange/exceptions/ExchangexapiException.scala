// A plain stand-in for the error of the maker's asset exchange client, not the real thing: the
// reason AnypointAPIHelper (009) logs.
package org.mule.exchange.exceptions

class ExchangexapiException(reason: String) extends RuntimeException(reason) {

  def getReason: String = reason
}
