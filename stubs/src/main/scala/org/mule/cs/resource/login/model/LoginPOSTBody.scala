// A plain stand-in for the login request and answer of the maker's account service, not the real
// thing: only what AnypointAPIHelper (009) builds and reads.
package org.mule.cs.resource.login.model

class LoginPOSTBody(val username: String, val password: String)

class LoginPOSTResponseBody(accessToken: String) {

  def getAccessToken: String = accessToken
}
