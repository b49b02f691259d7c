/*
 * Holds the runtime state an interpreted script runs against: a stack of frames, each an array of
 * variable values addressed by slot, plus module slots, namespaces, a writer and delegated
 * evaluation services. The companion apply builds a first frame sized to the variable table unless
 * one is given. The context binds each named initial value to its slot in that frame while it is
 * constructed. Callers push a frame on entering a scope and drop it on leaving; variable reads and
 * writes use the top frame, and frames() lists the parent context's frames after its own.
 */
package com.garletia.weave.interpreted

import java.util

import com.garletia.weave.interpreted.listener.NotificationManager
import com.garletia.weave.interpreted.node.Module
import com.garletia.weave.interpreted.node.structure.header.VariableTable
import com.garletia.weave.model._
import com.garletia.weave.model.capabilities.{DelegateLocationCapable, UnknownLocationCapable}
import com.garletia.weave.model.values.{UriValue, Value}
import com.garletia.weave.module.writer.{EmptyWriter, Writer}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.exception.StackOverflowException

import scala.collection.JavaConverters._

case class Frame(content : Array[Value[_]], delegate : LocationCapable) extends DelegateLocationCapable {

  /**
   * Writes in place, so every holder of this Frame sees the change; a slot outside content's
   * length throws from the array access.
   */
  def updateVariable(slot : Int, value : Value[_]): Unit = {
    content(slot) = value
  }

  def variableAt(slot : Int) = {
    content(slot)
  }

  /**
   * The copy leaves this frame untouched, e.g. content [a, b, c] with variables Seq((1, x)) yields
   * a child holding [a, x, c] at the new location.
   */
  def child(variables : Seq[(Int, Value[_])], locationCapable: LocationCapable): Frame = {
    val content = this.content.clone()
    variables.foreach(v => content.update(v._1, v._2))
    Frame(content, locationCapable)
  }

  /**
   * Array.clone is shallow: the Value objects are shared, only the slot array is new.
   */
  override def clone(): Frame = Frame(this.content.clone(), delegate)
}

/**
  * Context of execution, used to pass services, data, configuration as parameters to the different executable nodes
  * to be run
  */
trait ExecutionContext extends EvaluationContext with ValueProviderCapable {

  def materializeValues() : Boolean
  def setVariable(slot : Int, value : Value[_]): Unit
  def getVariableName(slot : Int) : String
  def notificationManager() : NotificationManager
  def getVariableSlot(name : String) : Int
  def getModule(slot : Int) : Option[Module]
  def setModule(slot : Int, module : Module) : Unit
  def modules : Array[Module]
  def variableTable : VariableTable
  def getNameSpaceUri(prefix : String) : Option[UriValue]
  def writer : Writer
  def activeFrame() : Frame
  def frames() : Seq[Frame]
  def pushFrame(frame : Frame): Unit
  def dropFrame() : Unit

}

class InternalExecutionContext(val variableTable : VariableTable,
                               val moduleTable : VariableTable,
                               val writer : Writer,
                               val values : Map[String, Value[_]],
                               val namespace : Map[String, UriValue],
                               val notificationManager : NotificationManager,
                               val evaluationContext : EvaluationContext,
                               val materializeValues : Boolean,
                               val parentMaybe : Option[ExecutionContext],
                               firstFrame : Frame) extends ExecutionContext {
  /**
   * push, peek and pop all act on the head, so the head is the active frame.
   */
  private val stack : util.Deque[Frame] = new util.ArrayDeque[Frame]()
  stack.push(firstFrame)

  override def registerCloseable[T <: AutoCloseable](closeable: T): T = evaluationContext.registerCloseable(closeable)

  override def closeAfterExecution(close: Boolean) = evaluationContext.closeAfterExecution(close)
  override def shouldCloseAfterExecution(): Boolean = evaluationContext.shouldCloseAfterExecution()

  // Runs during construction and must follow the push of firstFrame, because setVariable writes
  // into stack.peek(); names absent from the variable table are skipped.
  values.foreach {
    case (valueName, value)=>
      val slot = variableTable.indexOf(valueName)
      if(slot>=0) {
        setVariable(slot, value)
      }
  }

  override def onClose(): Unit = evaluationContext.close()

  /**
   * ArrayDeque.pop throws NoSuchElementException when no frame is left.
   */
  override def dropFrame(): Unit = stack.pop()

  /**
   * The value is materialized as it is stored, so a variable read more than once gives the same
   * content each time even when it was built from a stream.
   */
  override def setVariable(slot : Int, value : Value[_]): Unit = stack.peek().updateVariable(slot, value.materialize(this))

  /**
   * Slots never set still hold null from the new array, which Option turns into None.
   */
  def getVariable(slot : Int) = Option(stack.peek().variableAt(slot))

  override def getVariableName(slot : Int): String = variableTable(slot).name

  /**
   * The constructor treats a negative result as a name that is not in the table.
   */
  override def getVariableSlot(name: String): Int = variableTable.indexOf(name)

  /**
   * One entry per moduleTable slot, all null until setModule fills them, so getModule returns None
   * for unset slots.
   */
  val modules : Array[Module] = new Array[Module](moduleTable.size)

  // The writer and any initial value that is AutoCloseable are handed to the evaluation context,
  // which owns closing them.
  evaluationContext.registerCloseable(writer)
  values.foreach {
    case (_, value : AutoCloseable) => evaluationContext.registerCloseable(value)
    case _ =>
  }

  override def activeFrame(): Frame = stack.peek()

  /**
   * ArrayDeque iterates head first, so the list runs from the innermost frame outwards, then
   * continues with the parent's frames in the same order.
   */
  override def frames(): Seq[Frame] = parentMaybe match {
    case Some(parent) => stack.asScala.toList ++ parent.frames()
    case None => stack.asScala.toList
  }

  override def pushFrame(frame: Frame): Unit = {
    // The check runs before the push: with 128 frames the push succeeds giving 129, and the next
    // push throws, reporting the location of the frame that was refused.
    if(stack.size() > 128) {
      throw new StackOverflowException(frame.location())
    }
    stack.push(frame)
  }

  override def getNameSpaceUri(prefix: String): Option[UriValue] = namespace.get(prefix)

  override def getModule(slot: Int): Option[Module] = Option(modules(slot))

  override def setModule(slot: Int, module: Module): Unit = modules(slot) = module

  override def serviceManager: ServiceManager = evaluationContext.serviceManager
}

object ExecutionContext {

  /**
    *
    * @param writer            : Writer -> scalar result writer
    * @param variableTable     : Int -> Value Bindings for variables
    * @param values            : Map[String, Value[_] ]
    * @param namespace         : Map[String, UriValue]
    * @param evaluationContext : EvaluationContext
    * @param materializedValue : Boolean
    * @param parentMaybe       : Option[ExecutionContext]
    * @param firstFrameMaybe   : Option[Frame]
    */
  def apply(writer: Writer = EmptyWriter,
            variableTable: VariableTable = new VariableTable,
            moduleTable : VariableTable = new VariableTable,
            values: Map[String, Value[_]] = Map(),
            namespace: Map[String, UriValue] = Map(),
            notificationManager: NotificationManager = NotificationManager(),
            evaluationContext: EvaluationContext = DefaultEvaluationContext(),
            materializedValue: Boolean = false,
            parentMaybe: Option[ExecutionContext] = None,
            firstFrameMaybe: Option[Frame] = None): ExecutionContext = {
    // The default frame has one null entry per variable table slot and no known location.
    val firstFrame = firstFrameMaybe.getOrElse(Frame(new Array[Value[_]](variableTable.size()), UnknownLocationCapable))
    new InternalExecutionContext(variableTable,
      moduleTable,
      writer,
      values,
      namespace,
      notificationManager,
      evaluationContext,
      materializedValue,
      parentMaybe,
      firstFrame)
  }
}

/**
 * Every parameter takes its default: no variables, modules, values or namespaces, and EmptyWriter
 * as the writer.
 */
object EmptyExecutionContext {
  def apply() =
    ExecutionContext()
}
