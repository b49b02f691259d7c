/*
 * Compiles a weave script from a source provider without checks and executes it once during
 * construction, so every later root request gets the same finished value. The companion builds
 * readers from a file or stream with a named encoding, from string content, or from an existing
 * provider.
 */
package com.garletia.weave.interpreted.module

import java.io.{File, InputStream}
import java.nio.charset.Charset

import com.garletia.weave.model.values.Value
import com.garletia.weave.module.NoConfigurationReaderWriter
import com.garletia.weave.module.reader.{Reader, SourceProvider}
import com.garletia.weave.runtime.WeaveCompiler
import com.garletia.weave.sdk.{ParsingContextFactory, WeaveResourceFactory}

import scala.io.Source

class WeaveReader(source:SourceProvider) extends Reader with NoConfigurationReaderWriter {

  val is = registerCloseable(source.asInputStream)
  val root:Value[_] = {
    // The whole stream is read into one string using the provider's charset before compiling.
    val script = Source.fromInputStream(is, source.charset.name()).mkString
    WeaveCompiler.compileWithNoCheck(WeaveResourceFactory.fromContent(script), ParsingContextFactory.createMappingParsingContext()).getResult.executable.execute()
  }

  // Pre executes everything
  override def root(name:String) = root

}

object WeaveReader {

  def apply(file:File, encoding:String) : WeaveReader = new WeaveReader(SourceProvider(file, Charset.forName(encoding)))

  def apply(file:InputStream, encoding:String): WeaveReader = new WeaveReader(SourceProvider(file, Charset.forName(encoding)))

  def apply(content:String):WeaveReader = new WeaveReader(SourceProvider(content))

  def apply(sourceProvider: SourceProvider):WeaveReader = new WeaveReader(sourceProvider)
}
