package com.garletia.weave.mule

/**
  * Represents a message target reference. (scope[:name]?) where scope is the scope ID and name is optional and it's the property name under that scope
  */
class MessageTarget(val stringTarget: String) {

  /**
   * "flowVars:foo" gives scope "flowVars" and property Some("foo"); "a:b:c" drops "c".
   */
  private val targetSplit: Array[String] = stringTarget.split(":")

  val scope: String = targetSplit(0)
  val propertyName: Option[String] = if (targetSplit.length > 1) {
    Some(targetSplit(1))
  } else {
    None
  }

}
