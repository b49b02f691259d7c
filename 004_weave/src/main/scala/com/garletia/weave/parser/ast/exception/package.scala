package com.garletia.weave.parser.ast

/**
 * The older path of the parser exceptions: the name here is the class of `parser.exception`.
 */
package object exception {
  type LocatableException = com.garletia.weave.parser.exception.LocatableException
}
