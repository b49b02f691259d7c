/*
 * Round-trips Weave sources through binary compilation and checks the results. compileBinaryTest
 * parses and compiles each top-level file of a classpath test folder, writes it to binary, reads
 * it back, and requires the printed AST to match the original. executeFromBinaryCompilationTest
 * then compiles the mapping binary again, with a resolver chain that serves module binaries from
 * the output folder next to their sources, so the tests can execute it. The remaining tests
 * compile whole folders with the directory overload and check the output layout or the error
 * raised. The two private resolvers map a path onto a file under one folder.
 */
package com.garletia.weave.compiler

import java.io.{File, FilenameFilter, IOException}
import java.nio.file.Files

import com.garletia.weave.interpreted.RuntimeModuleNodeCompiler
import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.values.{BooleanValue, NumberValue}
import com.garletia.weave.parser.DocumentParser
import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.module.ModuleNode
import com.garletia.weave.parser.ast.structure.DocumentNode
import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.parser.phase.{CompilationException, ModuleLoader, ModuleLoaderManager, ModuleParsingPhasesManager, ParsingContext}
import com.garletia.weave.runtime.WeaveCompiler
import com.garletia.weave.sdk.{ChainedWeaveResourceResolver, ClassLoaderWeaveResourceResolver, NameIdentifierHelper, ParsingContextFactory, WeaveResource, WeaveResourceFactory, WeaveResourceResolver}
import com.garletia.weave.utils.{AstEmitter, WeaveFile}
import org.scalatest.freespec.AnyFreeSpec
import org.scalatest.matchers.should.Matchers

import scala.collection.JavaConverters._

class WeaveBinaryCompilerTest extends AnyFreeSpec with Matchers {

  /**
   * Printing locations, mapping blocks and inferred and literal types makes the round-trip
   * comparison fail on a difference in any of them, not only on structure.
   */
  val astEmitter = new AstEmitter(printLocation = true, printMappingBlock = true, printType = true, printLiteralType = true)

  /**
   * Takes the first compiled pair whose binary name starts with "mapping."; head throws if the
   * scenario has no such file. The optional filter receives binary file names, and any name it
   * accepts is never served, which forces module lookup to fall back elsewhere.
   */
  private def executeFromBinaryCompilationTest(testName: String, maybeBinaryResourceResolverFilter: Option[String => Boolean] = None) = {
    val mappingTuple: (File, File) = compileBinaryTest(testName).filter { entry =>
      entry._1.getName.startsWith("mapping.")
    }.head

    // Binaries come from the temporary output folder; the matching sources come from the original
    // scenario folder.
    val sourceFolderResourceResolver = new FolderResourceBinaryResolver(mappingTuple._1.getParentFile, mappingTuple._2.getParentFile, maybeBinaryResourceResolverFilter)
    val weaveResourceResolver = new ChainedWeaveResourceResolver(Seq(ClassLoaderWeaveResourceResolver(), sourceFolderResourceResolver))
    // This context only supplies the module parser manager for the loader, and it resolves plain
    // sources; the final compile gets its own context built on the binary-aware chain.
    val parsingContext = createParsingContext(new ChainedWeaveResourceResolver(Seq(ClassLoaderWeaveResourceResolver.noContextClassloader(), new FolderResourceResolver(mappingTuple._2.getParentFile))))
    val moduleNodeLoader = RuntimeModuleNodeCompiler(parsingContext.moduleParserManager, weaveResourceResolver)
    // The scenario3 test expects a CompilationException from this call chain when a module cannot
    // be resolved.
    WeaveCompiler.compileBinary(WeaveResourceFactory.fromBinaryFile(mappingTuple._1, WeaveResourceFactory.fromFile(mappingTuple._2)), createParsingContext(weaveResourceResolver), moduleNodeLoader).getResult
  }

  /**
   * Each call writes to a new temporary directory whose name has testName as a prefix. Only files
   * directly inside the folder are listed, and each yields a (binary, source) pair in listing
   * order.
   */
  private def compileBinaryTest(testName: String): Seq[(File, File)] = {
    val folder: File = getFolder(testName)
    val sourceFolderResourceResolver = new FolderResourceResolver(folder)
    val weaveResourceResolver = new ChainedWeaveResourceResolver(Seq(ClassLoaderWeaveResourceResolver.noContextClassloader(), sourceFolderResourceResolver))
    val parsingContext = createParsingContext(weaveResourceResolver)
    val outputFolder = Files.createTempDirectory(testName).toFile
    println(s"Testing compilation binary for [${testName}]: $folder")
    folder.listFiles().map { file =>
      val astNode = parse(file, parsingContext, weaveResourceResolver)
      val binaryFile = WeaveBinaryCompiler.toBinary(astNode, file, folder, outputFolder)
      assert(binaryFile.exists())

      // The identifier comes from the path relative to the scenario folder, so the deserialized
      // node is named as the resolvers would look it up.
      val deserializedNode: AstNode = WeaveBinaryCompiler.toAstNode(binaryFile, WeaveResourceFactory.fromFile(file), NameIdentifierHelper.fromWeaveFilePath(folder.toPath.relativize(file.toPath).toFile.getPath))
      astEmitter.print(deserializedNode) shouldEqual astEmitter.print(astNode)

      (binaryFile, file)
    }
  }

  /**
   * Only file-protocol URLs are kept, so a folder packed in a jar is ignored; head throws when no
   * folder is found.
   */
  private def getFolder(folderName: String) = {
    val rootTestsUrl = getClass.getClassLoader.getResources(folderName).asScala.toSeq
    val folders = for (url <- rootTestsUrl if url.getProtocol.startsWith("file")) yield {
      new File(url.toURI)
    }
    folders.head
  }

  private def createParsingContext(weaveResourceResolver: WeaveResourceResolver) = {
    val moduleParsingPhasesManager = ModuleParsingPhasesManager(ModuleLoaderManager(Seq(ModuleLoader(weaveResourceResolver))))
    // failFast makes compilation stop at the first error instead of collecting several.
    ParsingContextFactory.createParsingContext(moduleParsingPhasesManager, failFast = true)
  }

  /**
   * Parse errors are rejected before compiling. The node kind then chooses the path: documents
   * compile as mappings, modules compile with a runtime module loader. The compiled AST, not the
   * parsed one, is returned.
   */
  private def parse(file: File, parsingContext: ParsingContext, weaveResourceResolver: WeaveResourceResolver): AstNode = {
    val resource = WeaveResourceFactory.fromFile(file)
    val parserResult = DocumentParser.apply().parse(resource, parsingContext)
    assert(!parserResult.hasErrors())
    val compileResult = parserResult.getResult.astNode match {
      case _: DocumentNode => WeaveCompiler.compile(resource, parsingContext)
      case _: ModuleNode => WeaveCompiler.compileModule(resource, parsingContext, RuntimeModuleNodeCompiler(parsingContext.moduleParserManager, weaveResourceResolver))
      case _ => fail("There should be a document or module the parsing result")
    }
    // The error messages are passed as the assertion clue, so a failing compile shows why.
    assert(compileResult.hasResult(), compileResult.messages.errorMessages)
    assert(!compileResult.hasErrors())
    compileResult.getResult.astNode
  }

  "Compile to binary a mapping with a module name using built-in parsing/compilation modules" in {
    // The directory overload is expected to put outputs in a subfolder named after the module
    // path, here acme, holding exactly two files.
    val testName: String = "scenario4"
    val resourceDirectory: File = getFolder(testName)
    val outputBaseDirectory = Files.createTempDirectory(testName).toFile

    println(s"Testing compilation binary for [$testName]: $testName")

    WeaveBinaryCompiler.toBinary(resourceDirectory, outputBaseDirectory)

    assert(outputBaseDirectory.exists())
    assert(outputBaseDirectory.listFiles().length == 1)
    val moduleFolder = outputBaseDirectory.listFiles()(0)
    assert(moduleFolder.getName().equals("acme"))
    assert(moduleFolder.listFiles().length == 2)
    // Counts only the mapping and module binaries, so together with the length check above, no
    // other file may be present.
    assert(moduleFolder.listFiles(new FilenameFilter {
      override def accept(dir: File, name: String): Boolean = {
        name == s"mapping${WeaveFile.binaryFileExtension}" || name == s"module${
          WeaveFile.binaryFileExtension
        }"
      }
    }).length == 2)
  }

  "Compile to binary a module and mapping files without dependencies to DW Lang modules" in {
    compileBinaryTest("scenario1")
  }

  "Compile to binary, and execute, a module and mapping without dependencies to DW Lang modules" in {
    // The scenario1 mapping takes no inputs and must evaluate to the number 2.
    val result = executeFromBinaryCompilationTest("scenario1")
    val value = result.executable.execute(Map.empty, Map.empty, EvaluationContext())
    assert(value.isInstanceOf[NumberValue])
    assert(value.asInstanceOf[NumberValue].toString().equals("2"))
  }

  "Compiled to binary, and execute, a mapping with explicit dependency to DW Lang modules (Core)" in {
    val result = executeFromBinaryCompilationTest("scenario2")
    val value = result.executable.execute(Map.empty, Map.empty, EvaluationContext())
    assert(value.isInstanceOf[BooleanValue])
    assert(value.asInstanceOf[BooleanValue].toString().equals("true"))
  }

  "Mapping (binary) -> Module (source) -> Another Module (binary) should fail as source -> binary is not allowed " in {
    // The filter hides every binary whose name starts with "module.", so that dependency cannot
    // come from the output folder. The first error is expected to report that anotherModule cannot
    // be resolved.
    val exception: CompilationException = intercept[CompilationException](executeFromBinaryCompilationTest("scenario3", Some(fileName => fileName.startsWith("module."))))
    assert(exception.messages.errorMessages.head._2.getMessage.equals("Unable to resolve module with identifier anotherModule."))
  }

  "Compile to binary a mapping with errors using name using built-in parsing/compilation modules" in {
    val testName: String = "scenario5"
    val resourceDirectory: File = getFolder(testName)
    val outputBaseDirectory = Files.createTempDirectory(testName).toFile

    println(s"Testing compilation binary for [$testName]: $testName")
    val exception = intercept[RuntimeException](WeaveBinaryCompiler.toBinary(resourceDirectory, outputBaseDirectory))
    // matches treats the text as a regular expression; it contains no special characters, so this
    // acts as an exact comparison.
    assert(exception.getMessage().matches("File has compilation errors, it cannot be compiled to binary"))
  }

  /**
   * Serves a file only if it exists in targetFolder, is not rejected by the filter, ends with the
   * binary extension, and has a source file in sourceFolder at the same path with the source
   * extension. If any check fails it returns None, so the chain can try other resolvers.
   */
  private class FolderResourceBinaryResolver(val targetFolder: File, val sourceFolder: File, maybeBinaryResourceResolverFilter: Option[String => Boolean] = None) extends WeaveResourceResolver {
    override def resolve(name: NameIdentifier): Option[WeaveResource] = {
      // Binary resources are only looked up by path
      return None
    }

    override def resolvePath(path: String): Option[WeaveResource] = {
      val weaveFilePath = if (path.startsWith("/")) {
        path.substring(1)
      } else {
        path
      }
      val resource = new File(targetFolder, weaveFilePath)
      if (resource.exists() && !maybeBinaryResourceResolverFilter.exists(filter => filter(resource.getName))) {
        try {
          // replace swaps every occurrence of the binary extension in the path, not just the
          // suffix.
          val sourceResource: File = new File(sourceFolder, weaveFilePath.replace(WeaveFile.binaryFileExtension, WeaveFile.fileExtension))
          if (resource.getName.endsWith(WeaveFile.binaryFileExtension) && sourceResource.exists()) {
            Some(WeaveResourceFactory.fromBinaryFile(resource, WeaveResourceFactory.fromFile(sourceResource)))
          } else {
            None
          }
        } catch {
          // A read failure is reported as not found rather than thrown.
          case e: IOException => None
        }
      } else {
        None
      }
    }
  }

  /**
   * Resolves plain source files under one folder. A name is turned into a slash-separated path and
   * handled by resolvePath, which drops a leading slash so the path stays relative to the folder.
   */
  private class FolderResourceResolver(val sourceFolder: File) extends WeaveResourceResolver {
    override def resolve(name: NameIdentifier): Option[WeaveResource] = {
      val weaveFilePath = NameIdentifierHelper.toWeaveFilePath(name, "/")
      resolvePath(weaveFilePath)
    }

    override def resolvePath(path: String): Option[WeaveResource] = {
      val weaveFilePath = if (path.startsWith("/")) {
        path.substring(1)
      } else {
        path
      }
      val resource = new File(sourceFolder, weaveFilePath)
      if (resource.exists()) {
        try {
          Some(WeaveResourceFactory.fromFile(resource))
        } catch {
          case e: IOException => None
        }
      } else {
        None
      }
    }

    /**
     * Holds at most one resource, because only the single path derived from the name is checked.
     */
    override def resolveAll(name: NameIdentifier): Seq[WeaveResource] = {
      resolve(name).toList
    }
  }

}
