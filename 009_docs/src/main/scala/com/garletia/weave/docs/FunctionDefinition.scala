package com.garletia.weave.docs

/**
  * A function's overloads under its name, with the first non-empty description among them.
  */
case class FunctionDefinition(name: String, overloads: Array[FunctionDocModel], shortDescription: String)
