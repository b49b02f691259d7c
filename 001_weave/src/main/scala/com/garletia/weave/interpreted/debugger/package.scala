/*
 * Aliases the debugger value types of com.garletia.weave.debugger into this package, so code under
 * this package can name them without importing that one. Each alias is the same type as its
 * target, so values pass between the two packages with no conversion.
 */
package com.garletia.weave.interpreted

/**
 * The values a debugger client receives are the classes of com.garletia.weave.debugger (008),
 * named here too.
 */
package object debugger {
  type DebuggerValue = com.garletia.weave.debugger.DebuggerValue
  type ObjectDebuggerValue = com.garletia.weave.debugger.ObjectDebuggerValue
  type FieldDebuggerValue = com.garletia.weave.debugger.FieldDebuggerValue
  type KeyDebuggerValue = com.garletia.weave.debugger.KeyDebuggerValue
  type AttributeDebuggerValue = com.garletia.weave.debugger.AttributeDebuggerValue
  type ArrayDebuggerValue = com.garletia.weave.debugger.ArrayDebuggerValue
  type DebuggerFunction = com.garletia.weave.debugger.DebuggerFunction
  type SimpleDebuggerValue = com.garletia.weave.debugger.SimpleDebuggerValue
  type OperatorDebuggerValue = com.garletia.weave.debugger.OperatorDebuggerValue
}
