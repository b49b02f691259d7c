package com.garletia.weave.el

import java.util.concurrent.Callable

import com.google.common.cache.{Cache, CacheBuilder}
import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.parser.phase.PhaseResult
import com.garletia.weave.runtime.{CompilationResult, WeaveCompiler}
import com.garletia.weave.sdk.{ParsingContextFactory, WeaveResourceFactory}

class WeaveScriptingParser {

  /**
   * Keyed by script text together with the context variable names, so each distinct set of
   * variables gets its own compilation. At most 1000 entries are kept.
   */
  private val compilationCache: Cache[String, PhaseResult[CompilationResult]] = CacheBuilder.newBuilder()
    .maximumSize(1000)
    .build[String, PhaseResult[CompilationResult]]()

  def parse(script: String, contextVariables: Iterable[String]): PhaseResult[CompilationResult] = {
    // The loader runs only on a miss. A result carrying errors is cached like a success.
    val cacheKey = contextVariables.mkString(s"${script.length}:${script}\u0000", "\u0000", "")
    compilationCache.get(cacheKey, new Callable[PhaseResult[CompilationResult]] {
      override def call(): PhaseResult[CompilationResult] = {
        val context = ParsingContextFactory.createMappingParsingContext
        val contextVarsWThis = contextVariables
        contextVarsWThis.foreach { name =>
          context.addImplicitInput(name, None)
        }
        WeaveCompiler.compileWithNoCheck(WeaveResourceFactory.fromContent(script), NameIdentifier.anonymous)(context)
      }
    })
  }
}
