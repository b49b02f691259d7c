/*
 * Serializable source position holding index, line and column; resourceName is a constructor
 * parameter only, not a public member.
 */
package com.garletia.weave.interpreted.debugger

@SerialVersionUID(1000L)
class DebuggerPosition(val index: Int, val line: Int, val column: Int, resourceName: String) extends Serializable
