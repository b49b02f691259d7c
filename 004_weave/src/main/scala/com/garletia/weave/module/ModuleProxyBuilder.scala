/*
 * Declares how a module proxy is built for a name identifier, and how builders are looked up by
 * name.
 */
package com.garletia.weave.module

import com.garletia.weave.parser.ast.module.ModuleNode
import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.parser.phase.ParsingResult

trait ModuleProxyBuilder {

  def buildProxy(nameIdentifier: NameIdentifier): Option[ParsingResult[ModuleNode]]

  def name(): String
}

trait ModuleProxyBuilderManager {

  def proxyBuilderByName(name: String): Option[ModuleProxyBuilder]
}

object EmptyModuleProxyBuilderManager extends ModuleProxyBuilderManager {

  /**
   * Answers None for every name, so no proxy builder is ever found.
   */
  override def proxyBuilderByName(name: String): Option[ModuleProxyBuilder] = None
}
