/*
 * Declares the results the phases hand on. Parsing yields the input and the tree, scope building
 * adds a scope navigator, and type checking also adds a type graph. Each small trait exposes one
 * part, so a phase can ask only for the parts it reads.
 */
package com.garletia.weave.parser.phase

import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.scope.ScopesNavigator
import com.garletia.weave.ts.TypeGraph

trait AstNodeResultAware[+T <: AstNode] {
  def astNode: T
}

trait ParsingContentAware {
  def input: ParsingContentInput
}

trait ScopeNavigatorResultAware {
  def scope: ScopesNavigator
}

trait TypeGraphResultAware {
  def dataGraph: TypeGraph
}

case class ParsingResult[+T <: AstNode](input: ParsingContentInput, astNode: T) extends AstNodeResultAware[T] with ParsingContentAware

case class ScopeGraphResult[+T <: AstNode](input: ParsingContentInput, astNode: T, scope: ScopesNavigator)
  extends AstNodeResultAware[T] with ParsingContentAware with ScopeNavigatorResultAware

case class TypeCheckingResult[+T <: AstNode](input: ParsingContentInput, astNode: T, scope: ScopesNavigator, dataGraph: TypeGraph)
  extends AstNodeResultAware[T] with ParsingContentAware with ScopeNavigatorResultAware with TypeGraphResultAware
