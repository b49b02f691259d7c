/*
 * Exception reporting that no operator exists under the given name.
 */
package com.garletia.weave.runtime.module

class OperatorNotFoundException(opName: String) extends Exception(s"Operation $opName was not found.")
