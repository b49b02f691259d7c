// A plain stand-in for the ESB host's i18n messages, not the real thing: only the members the
// expression language (012) calls.
package org.mule.runtime.api.i18n

class I18nMessage(message: String) {
  def getMessage: String = message
}

object I18nMessageFactory {
  def createStaticMessage(message: String): I18nMessage = new I18nMessage(message)
}
