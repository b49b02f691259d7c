/*
 * Turns raw bytecode into classes; other lookups go to the parent loader.
 */
package com.garletia.weave.compiled.utils

class CompilerClassLoader(parent: ClassLoader) extends ClassLoader(parent) {

  def loadCustomClass(name: String, bytecode: Array[Byte]): Class[_] = {
    defineClass(name, bytecode, 0, bytecode.length)
  }
}
