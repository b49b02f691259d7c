/*
 * Declares the identifier for the binary operator labelled "Object Key Filter (.&)".
 */
package com.garletia.weave.grammar

object ObjectKeyFilterOpId extends BuiltInBinaryOpIdentifier("Object Key Filter (.&)")
