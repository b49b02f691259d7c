/*
 * Builds and caches one WeaveSdk per version string: each listed extension resource is resolved,
 * parsed into a WeaveExtension, and SystemExtension is appended last.
 */
package com.garletia.weave.sdk

import com.garletia.weave.parser.ExtensionParser
import com.garletia.weave.parser.phase.ParsingContext

import scala.collection.mutable

object SdkManager {

  private val sdkDefinitions = Map(
    "1.0" -> Seq(
      "sdk/extensions/arrays.wev",
      "sdk/extensions/ranges.wev",
      "sdk/extensions/maths.wev",
      "sdk/extensions/objects.wev",
      "sdk/extensions/strings.wev"
    )
  )

  private val sdkCache : mutable.Map[String, WeaveSdk] = mutable.Map()

  def getSdk(version : String, context : ParsingContext) : WeaveSdk = {
    // Built at most once per version; if building throws, nothing is cached and the next call
    // tries again.
    sdkCache.getOrElseUpdate(version, {

      // An unknown version yields only SystemExtension, e.g. "2.0" gives Seq(SystemExtension).
      val extensions : Seq[Extension] = sdkDefinitions.get(version).
          map(_.map(extension => {
            val input = context.resourceProvider.resolveResource(extension).getOrElse(throw new RuntimeException(s"Invalid extension ${extension}"))
            val parsingResult = ExtensionParser.parse(ExtensionParser.parsingPhase(), input, context.resourceProvider)
            WeaveExtension(parsingResult.getResult.astNode)
          })).getOrElse(Seq()) :+ SystemExtension

      WeaveSdkImpl(extensions)
    })
  }

}
