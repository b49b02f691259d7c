// A plain stand-in for the ESB host's batch record, written for this project from the calls its
// plug-in makes: a record's variables by name. It is not the host's batch module.
package com.garletia.module.batch.record

class Record(variables: java.util.Map[String, AnyRef]) {
  def getVariablesKeySet: java.util.Set[String] = variables.keySet()

  def getVariable(name: String): AnyRef = variables.get(name)
}
