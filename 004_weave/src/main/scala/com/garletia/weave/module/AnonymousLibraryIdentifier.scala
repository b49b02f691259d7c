package com.garletia.weave.module

import com.garletia.weave.parser.ast.variables.NameIdentifier

/**
  * The name of a library parsed without a name of its own.
  */
object AnonymousLibraryIdentifier extends NameIdentifier("AnonymousLibrary")
