/*
 * Checks that a mapping compiled to a binary with WeaveBinaryCompiler and read back with
 * WeaveCompiler.compileBinary matches the tree and output parsed from its source, and that reading
 * back a binary fails at an import the reader's modules cannot resolve. compileToBinary writes a
 * script into one temp folder, parses it and writes the binary there, returning the binary and
 * source files in that order. fromBinary reads such a pair back, resolving imports through the
 * given dependency parser and an empty resource resolver. Both tests share the folder, so a file
 * one writes is visible to the other.
 */
package com.garletia.weave.compiler

import java.io.File
import java.net.URLClassLoader
import java.nio.file.Files

import com.garletia.weave.interpreted.RuntimeModuleNodeCompiler
import com.garletia.weave.parser.phase.{DependencyParser, ModuleLoader, ModuleLoaderManager, ModuleParsingPhasesManager, ParsingContext}
import com.garletia.weave.runtime.WeaveCompiler
import com.garletia.weave.sdk.{ClassLoaderWeaveResourceResolver, EmptyWeaveResourceResolver, ParsingContextFactory, WeaveResourceFactory}
import com.garletia.weave.utils.AstEmitter
import org.scalatest.freespec.AnyFreeSpec
import org.scalatest.matchers.should.Matchers

class BinaryMappingTest extends AnyFreeSpec with Matchers {

  private val folder = Files.createTempDirectory("binary").toFile

  private def compileToBinary(name: String, script: String): (File, File) = {
    val source = new File(folder, name)
    Files.write(source.toPath, script.getBytes("UTF-8"))
    // The script is parsed with the mapping parsing context, the same one fromBinary compiles the
    // binary with, so the two trees can be compared.
    val parsed = WeaveCompiler.compile(WeaveResourceFactory.fromFile(source), ParsingContextFactory.createMappingParsingContext()).getResult().astNode
    (WeaveBinaryCompiler.toBinary(parsed, source, folder, folder), source)
  }

  private def fromBinary(files: (File, File), modules: DependencyParser = ParsingContext().moduleParserManager) = {
    // The binary is read alongside the source file it came from; the location check at the end of
    // the first test relies on this pairing.
    val binary = WeaveResourceFactory.fromBinaryFile(files._1, WeaveResourceFactory.fromFile(files._2))
    // By default, modules come from a fresh ParsingContext's module parser with no resource
    // resolver, so only modules that parser itself can find resolve.
    WeaveCompiler.compileBinary(binary, ParsingContextFactory.createMappingParsingContext(), RuntimeModuleNodeCompiler(modules, EmptyWeaveResourceResolver))
  }

  "a mapping read back from its binary is the parsed tree, with its objects, options, flags and text, and writes the same output" in {
    // The script covers a header type with an optional field, match with a type pattern, typeOf, a
    // non-ASCII string, a date literal, a conditional field and map with $, so losing any node
    // kind in the binary would show up.
    val script = "%dw 1.0\n%output application/json\n%type user = Object((name : String), (age ?: Number))\n---\n" +
      "{ a: 1 match { x is Number -> typeOf x, default -> \"no\" }, b: { name: \"Zoë\" } as user, " +
      "(c: |2017-031|) when true, d: [1, 2] map $ + 1 }"
    val files = compileToBinary("rich.dwl", script)
    // Locations, mapping blocks, types and literal types are all printed, so a binary that drops
    // any of them prints differently from the parsed tree.
    val emitter = new AstEmitter(printLocation = true, printMappingBlock = true, printType = true, printLiteralType = true)
    val parsed = WeaveCompiler.compile(WeaveResourceFactory.fromFile(files._2), ParsingContextFactory.createMappingParsingContext()).getResult()
    val read = fromBinary(files).getResult()
    emitter.print(read.astNode) shouldBe emitter.print(parsed.astNode)
    // Only the first element of each write result is compared, as text.
    read.executable.write()._1.toString shouldBe parsed.executable.write()._1.toString
    // The root's location string still starts with the script body, so location text survives the
    // round trip through the binary.
    read.astNode.root.location().locationString should startWith("{ a: 1 match")
  }

  "a binary mapping whose module is neither a binary nor a source fails at its import" in {
    // The module source is written as a .wev file in the temp folder so the compile step can find
    // it.
    Files.write(new File(folder, "gone.wev").toPath, "module gone {\n  %var one = 1\n}".getBytes("UTF-8"))
    // The class loader has a null parent, so the resolver sees only the temp folder's contents.
    val folderModules = new ClassLoaderWeaveResourceResolver(new URLClassLoader(Array(folder.toURI.toURL), null))
    // Compiling with this context finds the module through the folder resolver; fromBinary is
    // later called without it.
    val context = ParsingContextFactory.createParsingContext(ModuleParsingPhasesManager(ModuleLoaderManager(Seq(ModuleLoader(folderModules)))))
    val source = new File(folder, "uses.dwl")
    Files.write(source.toPath, "%dw 1.0\n%import * from gone\n%output application/json\n---\none".getBytes("UTF-8"))
    val binary = WeaveBinaryCompiler.toBinary(WeaveCompiler.compile(WeaveResourceFactory.fromFile(source), context).getResult().astNode, source, folder, folder)
    // fromBinary's default module parser has no access to the folder, so the module resolves
    // neither as a binary nor as a source.
    val result = fromBinary((binary, source))
    result.hasResult() shouldBe false
    result.errorMessages.map(e => (e._2.message, e._1.startPosition.line)) shouldBe Seq(("Unable to resolve module with identifier gone.", 2))
  }
}
