package com.garletia.weave.grammar

/**
 * Singleton identifier for the binary .& operator, labelled with its symbol.
 */
object ObjectKeyFilterOpId extends BinaryOpIdentifier("Object Key Filter (.&)")
