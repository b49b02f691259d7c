// A plain stand-in for the ESB host's service definitions, not the real thing: only the members the
// expression language (012) and its host example call.
package org.mule.runtime.api.service

class ServiceDefinition(serviceClass: Class[_], service: AnyRef) {
  def getServiceClass: Class[_] = serviceClass

  def getService: AnyRef = service
}

trait ServiceProvider {
  def providedServices(): java.util.List[ServiceDefinition]
}
