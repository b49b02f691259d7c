package com.garletia.weave.model.structure

case class QualifiedName(name: String, namespace: Option[Namespace]) {

  /**
   * Whether a name searched for selects this one: a search without namespace takes any namespace.
   */
  def matches(other: QualifiedName): Boolean = equals(other)

  /**
   * Local names must match exactly; a null name throws rather than returning false.
   */
  override def equals(obj: scala.Any): Boolean = {
    var matches: Boolean = false
    obj match {
      case to: QualifiedName => {
        if (name.equals(to.name)) {
          if (namespace.isDefined && to.namespace.isDefined) {
            // Only the URIs are compared, so namespaces with different prefixes still give equal
            // names.
            matches = namespace.get.uri.equals(to.namespace.get.uri)
          } else if (namespace.isEmpty && to.namespace.isEmpty) {
            matches = true
          }
          else if (namespace.isDefined && to.namespace.isEmpty) {
            matches = false
          }
          else if (namespace.isEmpty && to.namespace.isDefined) {
            matches = true
          }
        } else {
          matches = false
        }
      }
      case _ => matches = false
    }
    matches
  }

  override def hashCode(): Int = {
    // Names without a namespace equal names with any namespace, so only the local name is hashed.
    name.hashCode()
  }
}
