/*
 * Compilation phases that turn a parsed document or module into interpreter nodes, plus the
 * executable that runs the resulting document tree. Both phases run their work through
 * `compiling`, which turns a `CompilationException` into a failed phase result.
 * `InterpretedExecutableWeave` builds a fresh `ExecutionContext` for each run from the document's
 * variable and module tables, namespaces, registered listeners and the materialization flag.
 * Inputs are wrapped as `ReaderValue`s configured from input directives. Listeners and debugging
 * must be set up before a run, because each context copies that state when it is created.
 */
package com.garletia.weave.interpreted

import java.io.ByteArrayOutputStream
import java.nio.charset.Charset

import com.garletia.weave.interpreted.debugger.server.{DefaultWeaveDebuggingSession, ServerDebuggerProtocol, WeaveDebuggerExecutor, WeaveDebuggingSession}
import com.garletia.weave.interpreted.listener.{NotificationManager, WeaveExecutionListener}
import com.garletia.weave.interpreted.node.AstWrapperRoot
import com.garletia.weave.interpreted.node.structure.DocumentNode
import com.garletia.weave.interpreted.node.structure.header.VariableTable
import com.garletia.weave.interpreted.node.structure.header.directives.{DirectiveOption, InputDirective, OutputDirective}
import com.garletia.weave.interpreted.transform.EngineGrammarTransformation
import com.garletia.weave.model.values.Value
import com.garletia.weave.model.values.wrappers.WrapperValue
import com.garletia.weave.model.{DefaultEvaluationContext, EvaluationContext}
import com.garletia.weave.module.reader.Reader
import com.garletia.weave.module.writer.{ConfigurableEncoding, EmptyWriter, Writer, WriterHelper}
import com.garletia.weave.module.xml.writer.XmlWriter
import com.garletia.weave.parser.ast.module.{ModuleNode => AstModuleNode}
import com.garletia.weave.parser.ast.structure.{DocumentNode => AstDocumentNode}
import com.garletia.weave.parser.location.Location
import com.garletia.weave.parser.phase._
import com.garletia.weave.runtime.{CompilationResult, ExecutableWeave, ModuleCompilationResult}
import com.garletia.weave.sdk.EmptyWeaveResourceResolver

/**
 * Turns the parsed document into an interpreted executable, with the modules it imports; without a
 * module compiler they are compiled from source. A module that cannot be resolved fails the phase.
 */
class InterpreterCompilerPhase(moduleCompiler: Option[RuntimeModuleNodeCompiler] = None, fromBinary: Boolean = false) extends CompilationPhase[AstNodeResultAware[AstDocumentNode], CompilationResult] {

  override def call(source: AstNodeResultAware[AstDocumentNode], context: ParsingContext): PhaseResult[CompilationResult] = InterpreterCompilerPhase.compiling(context) {
    val astNode: AstDocumentNode = source.astNode
    // The fallback compiler is built anew on every call from the context's module parser manager,
    // so no compiler state carries over between calls.
    val compiler = moduleCompiler.getOrElse(RuntimeModuleNodeCompiler(context.moduleParserManager, EmptyWeaveResourceResolver))
    val transform = EngineGrammarTransformation(context, compiler, fromBinary).transformDocument(astNode)
    CompilationResult(astNode, new InterpretedExecutableWeave(transform, astNode))
  }
}

object InterpreterCompilerPhase {

  /**
   * `result` is by-name, so it is evaluated inside the `try`. Only `CompilationException` becomes
   * a `FailureResult`; any other exception propagates to the caller.
   */
  def compiling[T](context: ParsingContext)(result: => T): PhaseResult[T] = try {
    SuccessResult(result, context)
  } catch {
    case _: CompilationException => FailureResult(context)
  }
}

/**
 * Turns a parsed module into its interpreter form, compiling the modules it imports from source.
 */
class InterpreterModuleCompilerPhase(moduleCompiler: RuntimeModuleNodeCompiler) extends CompilationPhase[AstNodeResultAware[AstModuleNode], ModuleCompilationResult] {

  override def call(source: AstNodeResultAware[AstModuleNode], context: ParsingContext): PhaseResult[ModuleCompilationResult] = InterpreterCompilerPhase.compiling(context) {
    ModuleCompilationResult(source.astNode, moduleCompiler.compile(source.astNode, context))
  }
}

class InterpretedExecutableWeave(val executableDocument: DocumentNode, val astDocument:AstDocumentNode) extends ExecutableWeave {

  /**
   * Both fields are read only when an `ExecutionContext` is built, so changes affect later runs,
   * not one already in progress.
   */
  private var nodeListeners: Seq[WeaveExecutionListener] = Seq()
  private var materializeValues:Boolean = false

  /**
   * Maps each input directive's variable name to its options, with an empty `Seq` when it has
   * none. If two directives share a name, `toMap` keeps the later one.
   */
  private val readerOptions: Map[String, Seq[DirectiveOption]] = executableDocument.header.directives.collect {
    case id: InputDirective => id
  }.map(id => id.variable.name -> id.options.getOrElse(Seq())).toMap

  /**
   * Only the first output directive's options are used; any later output directive is ignored
   * here.
   */
  private val writerOptions: Seq[DirectiveOption] = executableDocument.header.directives.collectFirst {
    case od: OutputDirective => od
  }.map(_.options.getOrElse(Seq())).getOrElse(Seq())

  /**
   * Serializes the interpreter tree itself, wrapped in `AstWrapperRoot`, instead of executing it,
   * so the context gets no inputs. By default it writes XML into an in-memory buffer.
   */
  def dumpExecutionTree(writer: Writer = XmlWriter(new ByteArrayOutputStream())): (Any, Charset) = {
    val context = ExecutionContext(writer, variableTable, moduleTable,
      Map(), executableDocument._1.namespaces, NotificationManager(nodeListeners), new DefaultEvaluationContext(), materializeValues)

    try {
      writer.startDocument(executableDocument)
      writer.writeValue(new AstWrapperRoot(executableDocument))(context)
      writer.endDocument(executableDocument.body)
    } finally {
      if (context.shouldCloseAfterExecution) {
        context.close()
      }
    }

    (writer.result, writer match {
      case c: ConfigurableEncoding => c.charset
      case _ => Charset.defaultCharset()
    })
  }

  def addExecutionListener(listener: WeaveExecutionListener): Unit = {
    // Appends the listener, so listeners are notified in the order they were added.
    nodeListeners :+= listener
  }

  def debug(debuggerProtocol: ServerDebuggerProtocol): DefaultWeaveDebuggingSession = {
    val session = new DefaultWeaveDebuggingSession(debuggerProtocol)
    debug(session)
    session
  }

  /**
   * Starts the session with the executor before registering that executor as a listener, then
   * turns on value materialization. Only executions started after this call are debugged.
   */
  def debug(session: WeaveDebuggingSession): Unit = {
    val debuggerExecutor = new WeaveDebuggerExecutor(session)
    session.start(debuggerExecutor)
    addExecutionListener(debuggerExecutor)
    materializeValues = true
  }

  private def variableTable: VariableTable = executableDocument._1.variableTable

  private def moduleTable: VariableTable = executableDocument._1.moduleTable

  override def execute(readers: Map[String, Reader], values:  Map[String, Value[_]], ctx: EvaluationContext): Value[_] = {
    // Each reader is wrapped with the options of the input directive of the same name. A reader
    // with no matching directive gets no options.
    val readerValues: Map[String, ReaderValue] = readers map {
      case (name, reader) => name -> new ReaderValue(reader, name, readerOptions.getOrElse(name, Seq()))
    }
    // In `readerValues ++ values`, the right side wins on a name clash. For example, a reader and
    // a value both named `payload` leave only the value.
    val context = ExecutionContext(EmptyWriter, variableTable, moduleTable, readerValues ++ values, executableDocument._1.namespaces, NotificationManager(nodeListeners), ctx, materializeValues)
    try {
      executableDocument.execute(context)
    } finally {
      // The context is closed in `finally`, so it is closed even when execution throws, but only
      // if it asks to be closed.
      if (context.shouldCloseAfterExecution) {
        context.close()
      }
    }
  }

  override def write(writer: Writer, readers: Map[String, Reader], values:  Map[String, Value[_]], ctx: EvaluationContext): (Any, Charset) = {
    // The writer is configured from output directive options before the document runs, so the
    // settings are in place when the value is written.
    writerOptions.foreach(option => ConfigurationHelper.configure(writer, option))
    val readerValues: Map[String, ReaderValue] = readers map {
      case (name, reader) => name -> new ReaderValue(reader, name, readerOptions.getOrElse(name, Seq()))
    }
    val context = ExecutionContext(writer, variableTable, moduleTable, readerValues ++ values, executableDocument._1.namespaces,
      NotificationManager(nodeListeners), ctx, materializeValues)
    try {
      // The document is executed first, and the resulting value is handed to `WriterHelper` along
      // with the same context.
      WriterHelper.write(writer, executableDocument.execute(context), executableDocument, context)
    } finally {
      if (context.shouldCloseAfterExecution) {
        context.close()
      }
    }
  }
}

/**
 * Defers configuring and reading its input until the value is first requested. Because
 * `readerValue` is lazy, option configuration and `reader.root` run at most once per instance.
 */
class ReaderValue(reader:Reader, name:String, options: Seq[DirectiveOption]) extends WrapperValue with AutoCloseable {
  lazy val readerValue: Value[Any] = {
    options.foreach(option => ConfigurationHelper.configure(reader, option))
    reader.root(name)
  }

  override def value(implicit ctx: EvaluationContext): Value[Any] = readerValue

  override def location(): Location = Location(name)

  override def close(): Unit = reader.close()
}
