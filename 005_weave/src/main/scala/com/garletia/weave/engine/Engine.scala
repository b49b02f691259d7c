/*
 * Runs one parsed document, where `root._1` is the header (directives, variable table, namespaces)
 * and `root._2` is the body. Each `execute` first applies the options from the `%input` and
 * `%output` directives to the readers and the writer. It then builds an `EvaluationContext` and,
 * inside `write`, sets `$now` and `$random`, starts the document and header, runs the header
 * directives and writes the body. `disposeContext` returns the writer result with its charset, and
 * `closeContext` runs in a `finally`. `debug` and `addExecutionListener` only affect contexts
 * built after they are called. The companion object parses the various input forms into an
 * `Engine`.
 */
package com.garletia.weave.engine

import java.io.{File, InputStream, OutputStream}
import java.nio.charset.Charset

import com.garletia.weave.engine.ast.header.directives.{DirectiveOption, InputDirective, OutputDirective}
import com.garletia.weave.engine.ast.meta.AstWrapperRoot
import com.garletia.weave.engine.ast.structure.DocumentNode
import com.garletia.weave.engine.ast.variables.NameSlot
import com.garletia.weave.engine.debugger.server.{DefaultWeaveDebuggingSession, ServerDebuggerProtocol, WeaveDebuggerExecutor, WeaveDebuggingSession}
import com.garletia.weave.engine.exception.{InvalidOptionException, InvalidOptionTypeException, UnknownContentTypeException}
import com.garletia.weave.engine.function._
import com.garletia.weave.engine.listener.{NotificationManager, WeaveExecutionListener}
import com.garletia.weave.model.values.{DateTimeValue, NumberValue, Value}
import com.garletia.weave.module.{Module, ModuleManager}
import com.garletia.weave.module.option.ModuleOption
import com.garletia.weave.parser.ast.capabilities.location.Location
import com.garletia.weave.reader._
import com.garletia.weave.writer.pojo.JavaWriter
import com.garletia.weave.writer.{ConfigurableEncoding, EmptyWriter, Writer}

import scala.io.Source

/**
  * This is the entry point to execute a transformation
  */
class Engine(val root: DocumentNode,
             var nodeListeners: Seq[WeaveExecutionListener] = Seq(),
             val loggingService: LoggingService = DefaultLoggingService) {

  /**
   * Copied into every context by `setupContext`; only `debug` sets it to true.
   */
  private var materializeValues: Boolean = false

  /**
   * A context captures the listener list when its `NotificationManager` is built, so contexts that
   * already exist never see this listener.
   */
  def addExecutionListener(listener: WeaveExecutionListener): Unit = {
    nodeListeners = nodeListeners :+ listener
  }

  /**
   * Wraps the protocol in a default session, attaches it the same way as the overload below, and
   * hands the session back to the caller.
   */
  def debug(debuggerProtocol: ServerDebuggerProtocol): DefaultWeaveDebuggingSession = {
    val session: DefaultWeaveDebuggingSession = new DefaultWeaveDebuggingSession(debuggerProtocol)
    debug(session)
    session
  }

  /**
   * The session is started with the executor before that executor is registered as a listener.
   * Later runs also switch to materialized values.
   */
  def debug(session: WeaveDebuggingSession): Unit = {
    val debuggerExecutor: WeaveDebuggerExecutor = new WeaveDebuggerExecutor(session)
    session.start(debuggerExecutor)
    addExecutionListener(debuggerExecutor)
    this.materializeValues = true
  }

  /**
   * Built once per engine. Every context merges it as `values ++ defaultContextValues`, so on a
   * clash such as a caller value named "log", the default function wins.
   */
  val defaultContextValues: Predef.Map[String, Value[_]] = Map("log" -> new LogFunctionValue(), "read" -> new ReadFunctionValue(), "readUrl" -> new ReadUrlFunctionValue(), "write" -> new WriteFunctionValue())

  /**
   * Gives a caller-driven evaluation context with an `EmptyWriter`. The reader options are applied
   * here, but writer options are not. Header directives still run during `setupContext`.
   */
  def createContext(readers: Predef.Map[String, Reader], values: Predef.Map[String, Value[_]]): EvaluationContext = {
    this.configureReaders(readers)
    val ctx = EvaluationContext(writer = EmptyWriter, variableTable = variablesName, readerMap = readers, values = values ++ defaultContextValues, namespace = root._1.namespaces, notificationManager = NotificationManager(this.nodeListeners), loggingService = loggingService)
    this.setupContext(ctx)
    ctx
  }

  /**
   * Minimal context: there are no readers, namespaces or listeners, only the default functions and
   * the given slot names.
   */
  def createContext(variableTable: List[String]): EvaluationContext = {
    val ctx = EvaluationContext(variableTable = variableTable, values = defaultContextValues, loggingService = loggingService)
    this.setupContext(ctx)
    ctx
  }

  /**
   * `before` runs before `write` calls `setupContext`, so it sees the context before `$now` and
   * `$random` are set. `after` runs once the document has ended but before closing. If writing
   * throws, `after` is skipped while `closeContext` still runs.
   */
  def execute(writer: Writer, readers: Predef.Map[String, Reader], values: Predef.Map[String, Value[_]], before: (EvaluationContext) => Unit, after: (EvaluationContext) => Unit = identity): (Any, Charset) = {
    this.setup(writer, readers)
    implicit val ctx = EvaluationContext(writer = writer, variableTable = this.variablesName, readerMap = readers, values = values ++ defaultContextValues, namespace = root._1.namespaces, notificationManager = NotificationManager(this.nodeListeners), loggingService = loggingService)
    try {
      before(ctx)
      val result: (Any, Charset) = this.write
      after(ctx)
      result
    }
    finally {
      this.closeContext(ctx)
    }
  }

  def execute(writer: Writer, readers: Predef.Map[String, Reader], values: Predef.Map[String, Value[_]]): (Any, Charset) = {
    this.setup(writer, readers)
    implicit val ctx = EvaluationContext(writer = writer, variableTable = this.variablesName, readerMap = readers, values = values ++ defaultContextValues, namespace = root._1.namespaces, notificationManager = NotificationManager(this.nodeListeners), loggingService = loggingService)
    try {
      this.write
    }
    finally {
      this.closeContext(ctx)
    }
  }

  def execute(writer: Writer, readers: Predef.Map[String, Reader]): (Any, Charset) = {
    this.execute(writer, readers, emptyValues())
  }

  /**
   * Readers are keyed by `toReadersMap`, and no extra values are passed.
   */
  def execute(writer: Writer, readers: Reader*): (Any, Charset) = {
    this.execute(writer, readers.toReadersMap(), emptyValues())
  }

  /**
   * The writer comes from the `%output` mime type; see `implicitWriter`.
   */
  def execute(readers: Predef.Map[String, Reader], values: Predef.Map[String, Value[_]]): (Any, Charset) = {
    execute(implicitWriter(), readers, values)
  }

  def execute(readers: Reader*): (Any, Charset) = {
    execute(implicitWriter(), readers:_*)
  }

  def execute(sources: Predef.Map[String, AnyRef], output: Option[OutputStream]): (Any, Charset) = {
    this.execute(sources, output, emptyValues())
  }

  /**
   * Builds one reader per `%input` directive from the module registered for its mime type. The
   * source is looked up by the directive's variable name, and a missing entry becomes null. An
   * unknown mime throws before anything runs. With no `%input` directives, the reader map is
   * empty.
   */
  def execute(sources: Predef.Map[String, AnyRef], output: Option[OutputStream], values: Predef.Map[String, Value[_]]): (Any, Charset) = {
    val inputs: Option[Seq[InputDirective]] = this.getInputs
    val readers: Option[Seq[(String, Reader)]] = inputs.map(_.map((input: InputDirective) => {
      val contentType: Option[Module] = ModuleManager.byContentType(input.mime.mime)
      val name: String = input.variable.name
      val source: AnyRef = sources.get(name).orNull
      if (contentType.isEmpty) {
        throw new RuntimeException(s"Invalid mime type ${input.mime.mime}")
      }
      (name, contentType.get.reader(SourceProvider(source)))
    }))

    if(readers.isEmpty) {
      execute(implicitWriter(output), Predef.Map[String, Reader](), values)
    } else {
      execute(implicitWriter(output), readers.get.toMap, values)
    }
  }

  def execute(readers: Predef.Map[String, Reader]): (Any, Charset) = {
    this.execute(readers, emptyValues())
  }

  private def emptyValues(): Map[String, Value[_]] = {
    Map()
  }

  /**
   * Writes an AST wrapper of the document instead of evaluating the body. No readers are
   * configured and the reader map is empty.
   */
  def ast(writer: Writer): (Any, Charset) = {
    this.configureWriter(writer)
    val ctx: EvaluationContext = EvaluationContext(writer, this.variablesName, Predef.Map[String, Reader](), this.root._1.namespaces, NotificationManager(this.nodeListeners), loggingService)
    try {
      this.writeAst()(ctx)
    }
    finally {
      this.closeContext(ctx)
    }
  }

  /**
   * Readers are configured before the writer. Any invalid option throws here, before a context
   * exists.
   */
  def setup(writer: Writer, readers: Predef.Map[String, Reader]): Unit = {
    this.configureReaders(readers)
    this.configureWriter(writer)
  }

  /**
   * Names come in variable-table order and become the context's variable slots.
   */
  def variablesName = {
    root._1.variableTable.variables.map(_.name).toList
  }

  def getOutput: Option[OutputDirective] = {
    this.root._1.outputDirective
  }

  def getInputs: Option[Seq[InputDirective]] = {
    this.root._1.inputDirectives
  }

  private def write(implicit ctx: EvaluationContext): (Any, Charset) = {
    this.setupContext
    root._2.write
    disposeContext
  }

  /**
   * `endDocument` must come before `result` is read. The charset comes from the writer settings
   * when they are `ConfigurableEncoding`, otherwise from the platform default.
   */
  private def disposeContext(implicit ctx: EvaluationContext): (Any, Charset) = {
    ctx.writer.endDocument(root)
    val result = ctx.writer.result
    val charset: Charset = ctx.writer.settings match {
      case e: ConfigurableEncoding => e.charset
      case _ => Charset.defaultCharset()
    }
    (result, charset)
  }

  /**
   * `$now` and `$random` are set once per context, so every read during one run sees the same
   * timestamp and number. Directives execute between `startHeader` and `endHeader`.
   */
  private def setupContext(implicit ctx: EvaluationContext): Unit = {
    ctx.setVariable(NameSlot.$now.slot, DateTimeValue.now())
    ctx.setVariable(NameSlot.$random.slot, NumberValue.random())
    ctx.useMaterializedValues = this.materializeValues
    ctx.writer.startDocument(root)
    ctx.writer.startHeader(root._1)
    root._1.directives.foreach(_.execute)
    ctx.writer.endHeader(root._1)
  }

  /**
   * A reader with no matching directive keeps its defaults. A directive whose variable has no
   * reader is skipped without error.
   */
  private def configureReaders(readers: Predef.Map[String, Reader]): Unit = {
    root._1.inputDirectives.foreach(_.foreach { inputDirective =>
      inputDirective.options.foreach { options =>
        readers.get(inputDirective.variable.name).foreach { reader =>
          options.foreach(option => configure(reader, option))
        }
      }
    })
  }

  /**
   * The option expression is evaluated in an empty context, so it cannot refer to inputs. For
   * example, an option named "foo" that is absent from `toModuleOptions` throws
   * `InvalidOptionException` listing the valid names. A known name whose value type does not match
   * the option's data type throws `InvalidOptionTypeException`.
   */
  private def configure(reader: ConfigurableReaderWriter, o: DirectiveOption): Unit = {
    implicit val context = EmptyEvaluationContext()
    val optionValue: Value[_] = o.value.execute
    val location: Location = optionValue.location()
    val optionName: String = o.name.execute.evaluate
    val validOptions: Predef.Map[String, ModuleOption] = reader.settings.toModuleOptions
    if (!validOptions.contains(optionName)) {
      throw new InvalidOptionException(location, optionName, Some(validOptions.keys.toSeq))
    }

    val optionType = optionValue.valueType
    val moduleOption: ModuleOption = validOptions.get(optionName).get
    val expectedType = moduleOption.dataType
    if (!optionType.isInstanceOf(expectedType)) {
      throw new InvalidOptionTypeException(location, optionName, optionType, expectedType)
    }
    setOption(reader, location, moduleOption, optionValue)
  }

  /**
   * Converts the option value into a plain Java object through a `JavaWriter` that uses the
   * thread's context class loader. The result is passed on under the module option's own name.
   */
  private def setOption(reader: ConfigurableReaderWriter, location: Location, moduleOption: ModuleOption, value: Value[_]): Unit = {
    val javaWriter = new JavaWriter(Thread.currentThread().getContextClassLoader)
    val ctx = EvaluationContext(writer = javaWriter, loggingService = loggingService)
    javaWriter.writeValue(value)(ctx)
    val result = javaWriter.result
    reader.setOption(location, moduleOption.name, result)
  }

  /**
   * Options in `%output` go through the same validation as reader options.
   */
  private def configureWriter(writer: Writer): Unit = {
    root._1.outputDirective.foreach(_.options.foreach(_.foreach(o => configure(writer, o))))
  }

  /**
   * The context itself decides whether it is closed after the run.
   */
  private def closeContext(context: EvaluationContext): Unit = {
    if (context.shouldCloseAfterExecution) {
      context.close()
    }
  }

  private def writeAst()(implicit ctx: EvaluationContext): (Any, Charset) = {
    this.setupContext
    new AstWrapperRoot(root).write
    this.disposeContext
  }

  /**
   * `output` is forwarded to the module's writer and defaults to `None`. A missing `%output`
   * throws `RuntimeException`, and an unregistered mime throws `UnknownContentTypeException` at
   * the mime's location.
   */
  private def implicitWriter(output: Option[Any] = None): Writer = {
    this.root._1.outputDirective match {
      case Some(v) =>
        val contentType = v.mime
        val maybeModule: Option[Module] = ModuleManager.byContentType(contentType.mime)
        if(maybeModule.isDefined) {
          maybeModule.get.writer(output)
        } else {
          throw new UnknownContentTypeException(contentType.location(), contentType.mime)
        }
      case None => throw new RuntimeException("Engine should be called with an specific writer if %output is not specified.")
    }
  }

}

object Engine {

  /**
   * Each text-based factory parses with `EngineParser`, then builds an engine with no listeners
   * and the default logging service.
   */
  def apply(input: String): Engine = {
    val parser = EngineParser(input)
    val parse = parser.parse
    new Engine(parse)
  }

  def apply(input: InputStream): Engine = {
    val parser = EngineParser(input)
    new Engine(parser.parse)
  }

  def apply(documentNode: DocumentNode): Engine = {
    new Engine(documentNode)
  }

  def apply(documentNode: DocumentNode, logService: LoggingService): Engine = {
    new Engine(documentNode, loggingService = logService)
  }

  def apply(input: File): Engine = {
    val parser = EngineParser(input)
    new Engine(parser.parse)
  }

  def apply(input: Source): Engine = {
    val parser = EngineParser(input)
    new Engine(parser.parse)
  }
}
