/*
 * Starts the custom Weave REPL with the Java classpath and deprecation warnings enabled.
 */
package com.garletia.weave.repl

import scala.tools.nsc.Settings

object REPLConsole extends App {

  val settings = new Settings()
  settings.usejavacp.value = true
  settings.deprecation.value = true

  new CustomILoop().process(settings)
}
