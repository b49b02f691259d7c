package com.garletia.weave.sdk

/**
  * Interface used to communicate with the host so it can resolve a resource that was requested from the parser
  * side but cannot be resolved because we are communicating with different JVMs
  */
trait ResourceProvider {

  /**
    * Resolves a resource by name
    * @param name name of the resource
    * @return Some(content) if the resource was found, None otherwise
    */
  def resolveResource(name: String): Option[String]
}
