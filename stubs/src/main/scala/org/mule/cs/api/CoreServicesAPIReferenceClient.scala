// A plain stand-in for the client of the maker's account service, not the real thing: only the
// login AnypointAPIHelper (009) calls. It answers a fresh token for any non-empty user name.
package org.mule.cs.api

import java.util.UUID

import org.mule.cs.resource.login.model.{LoginPOSTBody, LoginPOSTResponseBody}

class CoreServicesAPIReferenceClient(baseUrl: String) {

  def login: Login = new Login
}

class Login {

  def post(body: LoginPOSTBody): LoginResponse = {
    if (body.username == null || body.username.isEmpty) {
      throw new IllegalArgumentException("Login refused: no user name.")
    }
    new LoginResponse(new LoginPOSTResponseBody(UUID.randomUUID().toString))
  }
}

class LoginResponse(body: LoginPOSTResponseBody) {

  def getBody: LoginPOSTResponseBody = body
}
