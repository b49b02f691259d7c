/*
 * Compiles one Java source file in memory with the JDK's system compiler and loads the result.
 * javac writes each generated class through FileManager into a ClassFile byte buffer rather than
 * to disk, and diagnostics go through CompilerReportListener to the MessageCollector. Captured
 * classes are loaded by a CompilerClassLoader shared across calls.
 */
package com.garletia.weave.compiler

import java.io._
import java.net._
import java.util
import java.util.Locale
import javax.tools.JavaCompiler.CompilationTask
import javax.tools._

import com.garletia.weave.parser.location.UnknownLocation
import com.garletia.weave.parser.{Message, MessageCollector}
import com.garletia.weave.reader.FileHelper

import scala.collection.JavaConverters._

class JavaCodeCompiler {

  /**
   * The running JVM's classpath, so compiled code can reference classes already available here.
   */
  private val CLASSPATH: String = System.getProperty("java.class.path")

  private val compiler: JavaCompiler = ToolProvider.getSystemJavaCompiler

  private val standardJavaFileManager = compiler.getStandardFileManager(null, null, null)

  /**
   * Shared by every compile call on this instance, parented by this class's own loader.
   */
  private val compilerClassLoader = new CompilerClassLoader(getClass.getClassLoader)

  def compile(javaFile: File, messageCollector: MessageCollector): Option[Class[_]] = {
    val source = scala.io.Source.fromFile(javaFile)
    val contents = try source.mkString finally source.close()
    val compilationUnits = util.Collections.singletonList(new SourceFile(javaFile.toURI, contents))
    val fileManager = new FileManager(standardJavaFileManager)
    val output = new StringWriter()
    // -g keeps debug info and -proc:none turns off annotation processing; the null argument means
    // no extra class names to process.
    val task: CompilationTask = compiler.getTask(output, fileManager, new CompilerReportListener(messageCollector), util.Arrays.asList("-g", "-proc:none", "-classpath", CLASSPATH), null, compilationUnits)
    if (task.call()) {
      // A fresh FileManager per call, so output holds only this compilation's classes; zero
      // classes or a failed task give None.
      val classCount = fileManager.output.size()
      if (classCount > 0) {
        val loadedClasses = fileManager.output.asScala.map { fileClass =>
          fileClass.getName -> compilerClassLoader.loadCustomClass(fileClass.getName, fileClass.outputStream.toByteArray)
        }.toMap
        // Lookup is by the file's base name, e.g. Foo.java yields the class named Foo; other
        // classes, such as nested ones, are loaded but not returned.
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

  override def getName(): String = {
    fileUri.getRawSchemeSpecificPart
  }

  /**
   * Matches any simple name, so the compiler does not check the public class name against the file
   * name.
   */
  override def isNameCompatible(simpleName: String, kind: JavaFileObject.Kind): Boolean = true

  @throws[IOException]
  override def getCharContent(ignoreEncodingErrors: Boolean): CharSequence = {
    contents
  }
}

private class ClassFile(val classUri: URI) extends SimpleJavaFileObject(classUri, JavaFileObject.Kind.CLASS) {
  val outputStream: ByteArrayOutputStream = new ByteArrayOutputStream

  override def getName(): String = {
    classUri.getRawSchemeSpecificPart
  }

  @throws[IOException]
  override def openOutputStream(): OutputStream = {
    outputStream
  }
}

class CompilerReportListener(messageCollector: MessageCollector) extends DiagnosticListener[JavaFileObject] {

  override def report(diagnostic: Diagnostic[_ <: JavaFileObject]): Unit = {
    val kind: Diagnostic.Kind = diagnostic.getKind
    val message = new Message(diagnostic.getMessage(Locale.getDefault()) + s" at ${diagnostic.getLineNumber}:${diagnostic.getColumnNumber}")
    if (kind == Diagnostic.Kind.ERROR) {
      messageCollector.addErrorMessage(message, UnknownLocation)
    } else {
      messageCollector.addWarningMessage(message, UnknownLocation)
    }
  }
}

private class FileManager(val target: StandardJavaFileManager) extends ForwardingJavaFileManager[StandardJavaFileManager](target) {

  val output: util.List[ClassFile] = new util.ArrayList[ClassFile]()

  /**
   * Ignores location and sibling: each class javac emits becomes a ClassFile kept in output, which
   * compile then reads.
   */
  override def getJavaFileForOutput(location: JavaFileManager.Location, className: String, kind: JavaFileObject.Kind, sibling: FileObject): JavaFileObject = {
    val file = new ClassFile(toUri(className))
    output.add(file)
    file
  }

  private def toUri(path: String): URI = {
    new URI(null, null, path, null)
  }

}
