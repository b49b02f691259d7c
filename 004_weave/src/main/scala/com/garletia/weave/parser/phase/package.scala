package com.garletia.weave.parser

import com.garletia.weave.parser.ast.AstNode

package object phase {

  /**
    * The older name of ScopeGraphResult.
    */
  type ScopedGraphResult[+T <: AstNode] = ScopeGraphResult[T]
}
