package com.garletia.weave.parser.phase

import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.sdk.{ChainedWeaveResourceResolver, SPIBasedModuleProxyBuilderManager, SdkWeaveResourceResolver, WeaveResource, WeaveResourceResolver}

/**
  * Finds the sources of imported modules with its resolver.
  */
case class ModuleLoader(weaveResourceResolver: WeaveResourceResolver) extends WeaveResourceResolver {

  override def resolve(name: NameIdentifier): Option[WeaveResource] = weaveResourceResolver.resolve(name)

  override def resolvePath(path: String): Option[WeaveResource] = weaveResourceResolver.resolvePath(path)

  override def resolveAll(name: NameIdentifier): Seq[WeaveResource] = weaveResourceResolver.resolveAll(name)
}

/**
  * Asks its loaders in order; the first that finds a module wins.
  */
case class ModuleLoaderManager(loaders: Seq[ModuleLoader]) extends ChainedWeaveResourceResolver(loaders)

/**
  * Parses, scopes and type checks the modules a script imports, the sdk's modules first and then
  * those of the loaders, keeping each result for later imports.
  */
class ModuleParsingPhasesManager(val moduleLoaderManager: ModuleLoaderManager)
  extends DependencyParser(new ChainedWeaveResourceResolver(Seq(SdkWeaveResourceResolver, moduleLoaderManager)), SPIBasedModuleProxyBuilderManager)

object ModuleParsingPhasesManager {

  def apply(moduleLoaderManager: ModuleLoaderManager): ModuleParsingPhasesManager = new ModuleParsingPhasesManager(moduleLoaderManager)
}
