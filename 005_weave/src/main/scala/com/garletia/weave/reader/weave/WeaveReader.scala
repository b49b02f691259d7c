package com.garletia.weave.reader.weave

import java.io.{File, InputStream}
import java.nio.charset.Charset

import com.garletia.weave.engine.{Engine, EngineParser, NoConfigurationReaderWriter}
import com.garletia.weave.engine.ast.structure.DocumentNode
import com.garletia.weave.model.values.Value
import com.garletia.weave.reader.{Reader, SourceProvider}

class WeaveReader(source:SourceProvider) extends Reader with NoConfigurationReaderWriter {

  /**
   * The stream is registered so it is closed together with this reader, not left to the caller.
   */
  val is = registerCloseable(source.asInputStream)
  /**
   * Parsing and execution both run in the constructor, so script errors surface when the reader is
   * built.
   */
  val root:Value[_] = {
    val documentNode: DocumentNode = EngineParser(is).parse
    // Every variable declared in the parsed document is named up front when the execution context
    // is created.
    val variables = documentNode._1.variableTable.variables.map(_.name).toList
    val context = Engine(documentNode).createContext(variables)
    documentNode._2.execute(context)
  }

  // Pre executes everything
  override def root(name:String) = root

}

object WeaveReader {

  /**
   * Charset.forName throws if the encoding name is unknown or malformed.
   */
  def apply(file:File, encoding:String) : WeaveReader = new WeaveReader(SourceProvider(file, Charset.forName(encoding)))

  def apply(file:InputStream, encoding:String): WeaveReader = new WeaveReader(SourceProvider(file, Charset.forName(encoding)))

  def apply(content:String):WeaveReader = new WeaveReader(SourceProvider(content))

  def apply(sourceProvider: SourceProvider):WeaveReader = new WeaveReader(sourceProvider)
}
