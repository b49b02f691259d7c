/*
 * Defines the built-in unary operator identifier for namespace selection, labelled with its
 * symbol.
 */
package com.garletia.weave.grammar

object NamespaceSelectorOpId extends BuiltInUnaryOpIdentifier("Namespace Selector (.#)")
