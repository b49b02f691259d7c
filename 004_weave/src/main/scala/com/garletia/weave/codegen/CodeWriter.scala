package com.garletia.weave.codegen

/**
  * Where generated code is printed; keeps the indentation level, which printIndent writes.
  */
trait CodeWriter {

  def print(code: String): CodeWriter

  /**
    * Prints the code followed by one space.
    */
  def printSpace(code: String = ""): CodeWriter = print(code).print(" ")

  def println(code: String = ""): CodeWriter = print(code).print("\n")

  def printIndent(): CodeWriter

  /**
    * Runs f on each item, printing the separator between two items.
    */
  def printForeachWithSeparator[T](separator: String, items: Seq[T])(f: T => Unit): CodeWriter = {
    items.zipWithIndex.foreach({
      case (item, index) =>
        if (index > 0) {
          print(separator)
        }
        f(item)
    })
    this
  }

  def indent(): CodeWriter

  def dedent(): CodeWriter
}

/**
  * Prints into a string; each level of indentation is two spaces.
  */
class StringCodeWriter extends CodeWriter {

  private val builder = new StringBuilder

  private var indentation = 0

  override def print(code: String): CodeWriter = {
    builder.append(code)
    this
  }

  override def printIndent(): CodeWriter = print("  " * indentation)

  override def indent(): CodeWriter = {
    indentation = indentation + 1
    this
  }

  override def dedent(): CodeWriter = {
    indentation = Math.max(0, indentation - 1)
    this
  }

  def codeContent(): String = builder.toString()

  override def toString: String = codeContent()
}
