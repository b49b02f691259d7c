package com.garletia.weave.sdk

import com.garletia.weave.parser.MessageCollector
import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.parser.phase.{ModuleParsingPhasesManager, ParsingContext}

object ParsingContextFactory {

  def createMappingParsingContext() : ParsingContext = {
    ParsingContext(ClassLoaderWeaveResourceResolver, SPIBasedModuleProxyBuilderManager)
  }

  /**
   * For a script known as nameIdentifier; each parse still names its own input, so the context
   * itself is the mapping one.
   */
  def createMappingParsingContext(nameIdentifier : NameIdentifier) : ParsingContext = createMappingParsingContext()

  /**
   * Built with the same resolver and proxy manager as the mapping context.
   */
  def createModuleParsingContext() : ParsingContext = {
    ParsingContext(ClassLoaderWeaveResourceResolver, SPIBasedModuleProxyBuilderManager)
  }

  /**
   * Imported modules come from the manager; with failFast the first error ends the compilation
   * with a CompilationException.
   */
  def createParsingContext(moduleParsingPhasesManager : ModuleParsingPhasesManager, failFast : Boolean = false) : ParsingContext = {
    new ParsingContext(moduleParsingPhasesManager, new MessageCollector(failFast), version = Some(ParsingContext.defaultVersion))
  }
}
