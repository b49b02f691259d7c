package com.garletia.weave.scope

import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.variables.NameIdentifier

/**
  * Decribes a Scope in a Weave script
  */
trait Scope {

  /**
    * Resolves a variable value by name
    * @return Reference to the variable node
    */
  def resolveVariable(name: NameIdentifier): Option[Reference]

  /**
    * The name of the scope, commes from the var/fun/do/ns...
    * @return the name if exists
    */
  def name: Option[String]

  /**
    * Return the root scope
    * @return
    */
  def rootScope(): Scope

  /**
    * The scope node from the AST
    */
  val astNode: AstNode

  /**
    * Index in where the scope starts in the script
    */
  val index: Int

  /**
    * All the variables visible in the scope that can be access unqualified
    * @return
    */
  def visibleVariables: Seq[Reference]

  /**
    * All the variables that the current scope imported: vars or functions
    * @return
    */
  def importedVariables: Seq[Reference]

  /**
    * Returns all the variables that were defined in this scope including function parameters!
    * @return
    */
  def localVariables: Seq[Reference]

}
