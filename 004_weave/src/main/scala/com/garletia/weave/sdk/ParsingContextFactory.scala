package com.garletia.weave.sdk

import com.garletia.weave.parser.phase.ParsingContext

object ParsingContextFactory {

  def createMappingParsingContext() : ParsingContext = {
    ParsingContext(ClassLoaderWeaveResourceResolver, SPIBasedModuleProxyBuilderManager)
  }

  /**
   * Built with the same resolver and proxy manager as the mapping context.
   */
  def createModuleParsingContext() : ParsingContext = {
    ParsingContext(ClassLoaderWeaveResourceResolver, SPIBasedModuleProxyBuilderManager)
  }
}
