/*
 * Declares a single shared identifier for the built-in binary operator "matches".
 */
package com.garletia.weave.grammar

object MatchesOpId extends BuiltInBinaryOpIdentifier("matches")
