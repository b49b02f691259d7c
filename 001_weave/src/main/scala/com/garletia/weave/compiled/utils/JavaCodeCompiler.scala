/*
 * Compiles one Java source file in memory and loads the result. compile wraps the file's text in a
 * SourceFile and runs the system compiler. FileManager captures each emitted class in a ClassFile
 * buffer. CompilerReportListener forwards diagnostics to the MessageCollector. After a successful
 * run, every captured class is defined in one loader shared by all calls, and the class keyed by
 * the file's base name is returned.
 */
package com.garletia.weave.compiled.utils

import com.garletia.weave.module.reader.FileHelper
import com.garletia.weave.parser.{Message, MessageCollector}
import com.garletia.weave.parser.location.UnknownLocation
import java.io._
import java.net._
import java.util
import java.util.Locale
import javax.tools._

import scala.io.Source

class JavaCodeCompiler {

  import scala.collection.JavaConversions._

  /**
   * The running JVM's classpath is handed to javac, so compiled code can reference the
   * application's own classes.
   */
  private val CLASSPATH = System.getProperty("java.class.path")

  private val compiler: JavaCompiler = ToolProvider.getSystemJavaCompiler()

  /**
   * Null arguments select the default diagnostic listener, locale and charset. Each compile wraps
   * this one manager.
   */
  private val standardJavaFileManager = compiler.getStandardFileManager(null, null, null)

  private val compilerClassLoader: CompilerClassLoader = new CompilerClassLoader(getClass.getClassLoader)

  def compile(javaFile: File, messageCollector: MessageCollector): Option[Class[_]] = {
    val source = Source.fromFile(javaFile)
    val contents = try source.mkString finally source.close()
    val compilationUnits = util.Collections.singletonList(new SourceFile(javaFile.toURI, contents))
    val fileManager = new FileManager(standardJavaFileManager)
    val output = new StringWriter()
    // -g emits full debug info and -proc:none skips annotation processing. Compiler text not sent
    // to the listener goes to output, which is then discarded.
    val task = compiler.getTask(output, fileManager, new CompilerReportListener(messageCollector), util.Arrays.asList("-g", "-proc:none", "-classpath", CLASSPATH), null, compilationUnits)

    val call = task.call()
    if (call) {
      // A successful call that produced no class file yields None.
      val classCount = fileManager.output.size
      if (classCount > 0) {
        val loadedClasses = fileManager.output.map { fileClass =>
          (fileClass.getName, compilerClassLoader.loadCustomClass(fileClass.getName, fileClass.outputStream.toByteArray))
        }.toMap[String, Class[_]]
        // Nested classes such as Foo$Inner are defined too, but only the entry keyed by the base
        // name is returned. Any other name gives None.
        loadedClasses.get(FileHelper.baseName(javaFile))
      } else {
        None
      }
    } else {
      None
    }
  }

  private def toUri(path: String): URI = {
    new URI(null, null, path, null)
  }
}

class SourceFile(val fileUri: URI, val contents: String) extends SimpleJavaFileObject(fileUri, JavaFileObject.Kind.SOURCE) {
  override def getName(): String = fileUri.getRawSchemeSpecificPart()

  /**
   * Every simple name and kind is accepted as matching this source.
   */
  override def isNameCompatible(simpleName: String, kind: JavaFileObject.Kind) = true

  @throws[IOException]
  override def getCharContent(ignoreEncodingErrors: Boolean): CharSequence = contents
}

private class ClassFile(val classUri: URI) extends SimpleJavaFileObject(classUri, JavaFileObject.Kind.CLASS) {
  val outputStream = new ByteArrayOutputStream()

  override def getName(): String = classUri.getRawSchemeSpecificPart()

  @throws[IOException]
  override def openOutputStream(): OutputStream = outputStream
}

class CompilerReportListener(messageCollector: MessageCollector) extends DiagnosticListener[JavaFileObject] {
  override def report(diagnostic: Diagnostic[_ <: JavaFileObject]): Unit = {
    // Only ERROR counts as an error. Warnings and notes become warning messages. The position
    // appears only in the text, and may be -1 when the compiler has none.
    if (diagnostic.getKind == Diagnostic.Kind.ERROR) {
      messageCollector.addErrorMessage(new Message(s"${diagnostic.getMessage(Locale.getDefault)} at ${diagnostic.getLineNumber}:${diagnostic.getColumnNumber}"), UnknownLocation)
    } else {
      messageCollector.addWarningMessage(new Message(s"${diagnostic.getMessage(Locale.getDefault)} at ${diagnostic.getLineNumber}:${diagnostic.getColumnNumber}"), UnknownLocation)
    }
  }
}

private class FileManager(val target: StandardJavaFileManager) extends ForwardingJavaFileManager[StandardJavaFileManager](target) {
  val output = new util.ArrayList[ClassFile]

  /**
   * Every output request, whatever its location or kind, gets a fresh buffer recorded in emission
   * order and keyed by the binary class name.
   */
  override def getJavaFileForOutput(location: JavaFileManager.Location, className: String, kind: JavaFileObject.Kind, sibling: FileObject): JavaFileObject = {
    val file = new ClassFile(this.toUri(className))
    output.add(file)
    file
  }

  private def toUri(path: String): URI = {
    new URI(null, null, path, null)
  }

}
