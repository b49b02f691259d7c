package com.garletia.weave.parser.ast.header

import com.garletia.weave.parser.ast.variables.NameIdentifier

package object directives {
  /**
    * The prefix a %namespace directive declares.
    */
  type PrefixNode = NameIdentifier
}
