/*
 * Defines classes from in-memory bytecode, and leaves all other class lookups to the parent
 * loader.
 */
package com.garletia.weave.compiler

class CompilerClassLoader(parent: ClassLoader) extends ClassLoader(parent) {
  def loadCustomClass(name: String, bytecode: Array[Byte]): Class[_] = defineClass(name, bytecode, 0, bytecode.length)
}
