package com.garletia.weave.engine

import java.io.InputStream
import java.util.Properties

import com.garletia.weave.engine.exception.StackOverflowException
import com.garletia.weave.engine.function.{DefaultLoggingService, LoggingService}
import com.garletia.weave.engine.listener.NotificationManager
import com.garletia.weave.model.capabilities.{DelegateLocationCapable, LocationCapable, UnknownLocationCapable}
import com.garletia.weave.model.values._
import com.garletia.weave.model.values.wrappers.DelegateAnyValue
import com.garletia.weave.module.ModuleManager
import com.garletia.weave.parser.ast.capabilities.location.Location
import com.garletia.weave.reader.{Reader, ResourceManager}
import com.garletia.weave.writer.{EmptyWriter, Writer}

import scala.collection.mutable

/**
  * Represents the execution frame for a query
  *
  * @param content stack frame data
  */
case class Frame(content: Array[Value[_]], delegate: LocationCapable) extends DelegateLocationCapable {
  def updateVariable(slot: Int, value: Value[_]) : Unit = {
    content.update(slot, value)
  }

  def variableAt(slot: Int) : Value[Any] ={
    content(slot)
  }

  /**
   * Works on a copy, so this frame keeps its values; the given slots then override the inherited
   * ones.
   */
  def child(variables: Seq[(Int, Value[_])], locationCapable: LocationCapable) : Frame = {
    val newContent = content.clone()
    variables.foreach(v => newContent.update(v._1, v._2))
    Frame(newContent, locationCapable)
  }

  /**
   * Copies only the array; the values in it are shared with this frame.
   */
  override def clone(): Frame = Frame(content.clone(), delegate)
}

/**
  * Context for performing io operations during the evaluating phase
  */
trait EvaluationContext extends ReadingContext with ResourceManager {

  /**
   * Loaded once per context; a missing resource yields empty properties.
   */
  lazy val properties = {
    val asStream: Option[InputStream] = Option(Thread.currentThread().getContextClassLoader.getResourceAsStream("data-weave-global-config.properties"))
    asStream.map((props) => {
      try {
        val properties = new Properties()
        properties.load(props)
        properties
      } finally {
        props.close()
      }
    }).getOrElse(new Properties())
  }

  def getGlobalConfigProperties(): Properties = properties
  /**
    * Logging service
    */
  def loggingService: LoggingService

  /**
    * Obtains the notification manager
    */
  def notificationManager(): NotificationManager

  /**
    * Sets a value in a given slot
    */
  def setVariable(slot: Int, value: Value[_]): Unit

  /**
    * Obtains a value from a given slot
    */
  def getVariable(slot: Int): Option[Value[_]]

  /**
    * Obtains the variable name associated to a slot
    */
  def getVariableName(slot: Int): String

  /**
    * Obtains the correspondent slot for a variable name
    */
  def getVariableSlot(name: String): Int

  /**
    * Finds and obtains a namespace uri given its prefix
    */
  def getNameSpaceUri(prefix: String): Option[UriValue]

  /**
    * Gets the current variable frame
    */
  def activeFrame(): Frame

  /**
    * true if the engine should close the writer after execution, false otherwise
    */
  var shouldCloseAfterExecution: Boolean = true

  /**
    * Gets frames
    */
  def frames(): Seq[Frame]

  /**
    * Pushes a new context frame
    */
  def pushFrame(frame: Frame): Unit

  /**
    * Drops the last frame
    */
  def dropFrame(): Unit

  /**
    * Obtains the writer
    */
  def writer: Writer

  /**
    * Flag used to determine if we need to materialize all the values.
    */
  var useMaterializedValues: Boolean = false
}

/**
  * Companion object
  */
object EvaluationContext {

  /**
    * Default factory method for ExecutionContext.
    */
  def apply(
             writer: Writer = EmptyWriter,
             variableTable: List[String] = Nil,
             readerMap: Map[String, Reader] = Map[String, Reader](),
             values: Map[String, Value[_]] = Map[String, Value[_]](),
             namespace: Map[String, UriValue] = Map[String, UriValue](),
             notificationManager: NotificationManager = NotificationManager(),
             loggingService : LoggingService = DefaultLoggingService
           ): EvaluationContext = new InternalExecutionContext(variableTable, writer, readerMap, values, namespace, notificationManager, loggingService)

  def apply(
             writer: Writer,
             variableTable: List[String],
             readerMap: Map[String, Reader],
             namespace: Map[String, UriValue],
             notificationManager: NotificationManager,
             loggingService : LoggingService
           ): EvaluationContext =
    new InternalExecutionContext(variableTable, writer, readerMap, Map[String, Value[_]](), namespace,notificationManager, loggingService)

  /**
    * Default and inner implementation of ExecutionContext
    */
  class InternalExecutionContext(val variableTable : List[String],val writer: Writer,
                                  val readers: Map[String, Reader], val values: Map[String, Value[_]],
                                  val namespace: Map[String, UriValue], val notificationManager: NotificationManager,
                                  val loggingService : LoggingService) extends EvaluationContext {

    readers.foreach {
      case (_, reader) => registerCloseable(reader)
    }

    registerCloseable(writer)

    private val stack:mutable.Stack[Frame] = new mutable.Stack[Frame]
    //The initial size of the frame is the table of variables
    stack.push(Frame(new Array[Value[_]](variableTable.size), UnknownLocationCapable))
    // Inputs whose name is not in the variable table get no slot (indexOf gives -1) and are
    // skipped.
    readers foreach {
      case (inputName, reader) =>
        val slot = variableTable.indexOf(inputName)
        if(slot >= 0){
          setVariable(slot, new ReaderValue(reader, inputName))
        }
    }
    // Runs after the readers, so a value with the same name as an input replaces the reader in
    // that slot.
    values foreach  {
      case(valueName, value) =>
        val slot = variableTable.indexOf(valueName)
        if(slot >= 0){
          setVariable(slot, value)
        }
    }

    // Module types are bound last and win over readers and values of the same name.
    ModuleManager.modules.foreach {
      module =>
        module.customTypes.foreach {
          t =>
          val slot = variableTable.indexOf(t.name)
            if(slot >= 0) {
              setVariable(slot, new MaterializedTypeValue(t, UnknownLocationCapable))
            }
        }
    }

    /**
     * Popping the initial frame leaves no top frame for activeFrame, setVariable or getVariable.
     */
    override def dropFrame(): Unit = stack.pop()

    /**
     * Writes only into the top frame; outer frames keep their own copy.
     */
    def setVariable(slot: Int, value: Value[_]): Unit = {
      // We only materialize values when we put it as a variable in the context
      stack.top.updateVariable(slot, value.materialize(this))
    }

    def getVariable(slot: Int): Option[Value[_]] = {
      val value: Value[_] = stack.top.variableAt(slot)
      Option(value)
    }

    def getVariableName(slot: Int): String = variableTable(slot)

    /**
     * Gives -1 when the name is absent, and the first slot if a name repeats.
     */
    override def getVariableSlot(name: String): Int = variableTable.indexWhere( v => v.equals(name))

    override def activeFrame(): Frame = stack.top

    /**
     * Returns the live stack, not a snapshot.
     */
    override def frames(): Seq[Frame] = stack

    /**
     * Pushing is refused only once the stack already holds more than 128 frames, so at most 129
     * frames (the initial one included) can be on the stack.
     */
    override def pushFrame(frame: Frame): Unit = {
      // The maximum size allowed for the stack before throwing a stack overflow
      if(stack.size >  128)
        throw new StackOverflowException()(frame.location())
      stack.push(frame)
    }

    override def getNameSpaceUri(prefix: String): Option[UriValue] = namespace.get(prefix)

  }

}

class ReaderValue(reader: Reader, name: String) extends DelegateAnyValue {

  /**
   * Lazy, so the reader's root is built once on first access and reused afterwards.
   */
  lazy val readValue: Value[_] = reader.root(name)

  override def value(implicit ctx: EvaluationContext): Value[Any] = readValue

  override def location(): Location = readValue.location()

  /**
   * Returns itself so that setVariable never forces the input to be read; the reader is parsed
   * only when the value is first asked for.
   */
  override def materialize(implicit ctx: EvaluationContext): Value[_] = this
}
object EmptyEvaluationContext {
  def apply(): EvaluationContext = EvaluationContext()
}
