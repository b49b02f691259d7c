/*
 * Parses mapping source from a file or a string, building a new mapping parsing context per call
 * and naming the result by the file's base name or anonymously.
 */
package com.garletia.weave.utils

import java.io.File

import com.garletia.weave.parser.MappingParser
import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.sdk.{ParsingContextFactory, WeaveResourceFactory}

object ParserUtils {

  def parseMappingFile(file: File) = {
    MappingParser.parse(MappingParser.parsingPhase, WeaveResourceFactory.fromFile(file), NameIdentifier(baseName(file)), ParsingContextFactory.createMappingParsingContext())
  }

  def parseMapping(content: String) = {
    MappingParser.parse(MappingParser.parsingPhase, WeaveResourceFactory.fromContent(content), NameIdentifier.anonymous, ParsingContextFactory.createMappingParsingContext())
  }

  // File name without its extension
  def baseName(x: File) = {
    // Only the last dot counts, so "a.b.dwl" gives "a.b", ".dwl" gives "" and a name without a dot
    // is kept whole.
    val dot = x.getName.lastIndexOf(".")
    if (dot < 0) x.getName else x.getName.substring(0, dot)
  }

}
