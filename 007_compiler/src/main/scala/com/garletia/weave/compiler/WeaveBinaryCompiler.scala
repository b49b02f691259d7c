/*
 * Writes a checked parse tree to a binary file and rebuilds it by reflection. write walks the
 * value and puts a one-byte tag before each part; read switches on that tag to rebuild the same
 * shape in the same order, so the two must stay in step. Nodes are written as their class name, an
 * optional start and end position, and their constructor fields. On reading, positions are rebuilt
 * against the source's lines and given the resource name passed in.
 */
package com.garletia.weave.compiler

import java.io._

import com.garletia.weave.parser.CombinedParser
import com.garletia.weave.parser.ast.{AstNode, WeaveLocationCapable}
import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.parser.location.{ActualParserPosition, Position, WeaveLocation}
import com.garletia.weave.parser.phase.{ModuleLoader, ModuleLoaderManager, ModuleParsingPhasesManager}
import com.garletia.weave.sdk.{ClassLoaderWeaveResourceResolver, ParsingContextFactory, WeaveResource, WeaveResourceFactory}
import com.garletia.weave.utils.WeaveFile

/**
 * Writes the parsed tree of a mapping or module to a binary file and reads it back. Each node is
 * written as its class, its location and its fields, in the order of its constructor; a field is
 * a node, a sequence, an option, a string, a boolean or an object.
 */
object WeaveBinaryCompiler {

  /**
   * Each tag precedes one written value and tells read how to decode what follows; the tags must
   * stay distinct and unchanged, or binaries written earlier are misread.
   */
  private val NodeTag = 'N'
  private val ObjectTag = 'M'
  private val SeqTag = 'S'
  private val SomeTag = 'O'
  private val NoneTag = 'o'
  private val StringTag = 's'
  private val BooleanTag = 'b'

  /**
   * Compiles every .dwl file under the folder; each binary keeps the file's path below the folder.
   */
  def toBinary(sourceFolder: File, outputFolder: File): Unit = {
    // Each file gets its own resolver and parsing context; the first file with errors stops the
    // run, and binaries already written stay on disk.
    WeaveFileHelper.collectWeaveFiles(sourceFolder).foreach { file =>
      val resolver = ModuleLoaderManager(Seq(ModuleLoader(ClassLoaderWeaveResourceResolver())))
      val context = ParsingContextFactory.createParsingContext(ModuleParsingPhasesManager(resolver))
      val result = CombinedParser.parse(CombinedParser.typeCheckPhase(), WeaveResourceFactory.fromFile(file), context)
      if (!result.hasResult() || result.hasErrors()) {
        throw new RuntimeException("File has compilation errors, it cannot be compiled to binary")
      }
      toBinary(result.getResult().astNode, file, sourceFolder, outputFolder)
    }
  }

  /**
   * Writes the tree to outputFolder/<the file's folder below sourceFolder>/<its name>.wevb.
   */
  def toBinary(astNode: AstNode, file: File, sourceFolder: File, outputFolder: File): File = {
    // For src/a/b/M.dwl under src, the relative path's parent is "a/b"; a file directly in the
    // folder has no parent, so the path is "".
    val modulePath = Option(sourceFolder.toPath.relativize(file.toPath).getParent).map(_.toString).getOrElse("")
    // Only the last extension is dropped, so "M.dwl" becomes "M" before the binary extension is
    // added.
    val binaryFile = new File(new File(outputFolder, modulePath), file.getName.replaceAll("\\.[^.]*$", "") + WeaveFile.binaryFileExtension)
    // The folders must exist before FileOutputStream can create the file.
    binaryFile.getParentFile.mkdirs()
    val output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(binaryFile)))
    try {
      write(output, astNode)
    } finally {
      output.close()
    }
    binaryFile
  }

  /**
   * Reads the tree back; its positions point into the source the binary was compiled from, known
   * by nameIdentifier.
   */
  def toAstNode(binaryFile: File, sourceResource: WeaveResource, nameIdentifier: NameIdentifier): AstNode = {
    // The limit -1 keeps trailing empty lines, so a position's line number still finds its text
    // near the end of the source.
    val lines = sourceResource.content().split("\n", -1)
    val input = new DataInputStream(new BufferedInputStream(new FileInputStream(binaryFile)))
    try {
      read(input, lines, nameIdentifier.name).asInstanceOf[AstNode]
    } finally {
      input.close()
    }
  }

  /**
   * The order of cases matters. Strings and booleans are matched first. Some and None come before
   * the object check and the Product case, because both are Products and None is also a singleton
   * object. Sequences come before Product, because a List is one. Singleton objects are matched
   * before Product so they are read back as the same instance rather than rebuilt. Any other
   * value, such as a number, throws.
   */
  private def write(output: DataOutputStream, value: Any): Unit = value match {
    case string: String =>
      output.writeByte(StringTag)
      writeString(output, string)
    case boolean: Boolean =>
      output.writeByte(BooleanTag)
      output.writeBoolean(boolean)
    case Some(element) =>
      output.writeByte(SomeTag)
      write(output, element)
    case None =>
      output.writeByte(NoneTag)
    case seq: Seq[_] =>
      output.writeByte(SeqTag)
      output.writeInt(seq.size)
      seq.foreach(write(output, _))
    case _ if isObject(value) =>
      output.writeByte(ObjectTag)
      writeString(output, value.getClass.getName)
    case product: Product =>
      output.writeByte(NodeTag)
      writeString(output, product.getClass.getName)
      // Only nodes that carry a location have one written; the resource name isn't stored and is
      // supplied when reading.
      val location = product match {
        case node: WeaveLocationCapable => node._location
        case _ => None
      }
      output.writeBoolean(location.isDefined)
      location.foreach { l =>
        writePosition(output, l.startPosition())
        writePosition(output, l.endPosition())
      }
      // The field count is written so read can both read the fields and pick the matching
      // constructor.
      output.writeInt(product.productArity)
      product.productIterator.foreach(write(output, _))
    case _ => throw new IllegalArgumentException(s"Unable to write ${value.getClass.getName} to binary")
  }

  private def read(input: DataInputStream, lines: Array[String], resourceName: String): Any = input.readByte().toChar match {
    case StringTag => readString(input)
    case BooleanTag => input.readBoolean()
    case SomeTag => Some(read(input, lines, resourceName))
    case NoneTag => None
    // Every sequence is read back as a List, whatever kind of Seq was written.
    case SeqTag => (1 to input.readInt()).map(_ => read(input, lines, resourceName)).toList
    // A singleton object is found through its class's static MODULE$ field, so read returns the
    // existing instance.
    case ObjectTag => Class.forName(readString(input)).getField("MODULE$").get(null)
    case NodeTag =>
      val clazz = Class.forName(readString(input))
      val location = if (input.readBoolean()) {
        Some(new WeaveLocation(readPosition(input, lines), readPosition(input, lines), resourceName))
      } else {
        None
      }
      val fields = (1 to input.readInt()).map(_ => read(input, lines, resourceName).asInstanceOf[AnyRef])
      // The constructor is chosen by parameter count alone, and fields are passed in
      // productIterator order; if no constructor has that many parameters, get throws
      // NoSuchElementException.
      val node = clazz.getConstructors.find(_.getParameterCount == fields.size).get.newInstance(fields: _*)
      node match {
        // The location is set after construction, since it isn't a constructor field.
        case n: WeaveLocationCapable => n._location = location
        case _ =>
      }
      node
  }

  /**
   * A singleton object's class name ends in "$" and has a public static MODULE$ field.
   */
  private def isObject(value: Any): Boolean = value.getClass.getName.endsWith("$") && value.getClass.getFields.exists(_.getName == "MODULE$")

  private def writePosition(output: DataOutputStream, position: Position): Unit = {
    // Index, line and column are written in that order; readPosition reads them back in the same
    // order.
    output.writeInt(position.index())
    output.writeInt(position.line())
    output.writeInt(position.column())
  }

  private def readPosition(input: DataInputStream, lines: Array[String]): Position = {
    val index = input.readInt()
    val line = input.readInt()
    ActualParserPosition(index, line, input.readInt(), () => lines.lift(line - 1).getOrElse(""))
  }

  private def writeString(output: DataOutputStream, string: String): Unit = {
    val bytes = string.getBytes("UTF-8")
    // The length is the UTF-8 byte count, not the character count: "é" is one character but two
    // bytes.
    output.writeInt(bytes.length)
    output.write(bytes)
  }

  private def readString(input: DataInputStream): String = {
    val bytes = new Array[Byte](input.readInt())
    // readFully throws EOFException if the file ends before the recorded number of bytes.
    input.readFully(bytes)
    new String(bytes, "UTF-8")
  }
}
