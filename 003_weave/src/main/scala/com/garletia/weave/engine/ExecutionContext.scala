/*
 * Builds the runtime state for running a script: a stack of slot arrays, one per frame, indexed by
 * each name's position in variableTable. The constructor seeds the bottom frame with reader roots,
 * then supplied values, then the writer's custom types, so on a shared name the later source wins.
 * startFrame pushes a copy of the top frame, while prepareFrame builds a copy with overrides that
 * activateFrame then pushes; each push needs a matching dropFrame. close shuts every reader and
 * the writer, ignoring their failures.
 */
package com.garletia.weave.engine

import java.io.Closeable

import com.garletia.weave.model.location.{LocationCapable, UnknownLocation}
import com.garletia.weave.model.types.Type
import com.garletia.weave.model.values.{TypeValue, Value}
import com.garletia.weave.reader.Reader
import com.garletia.weave.writer.Writer

import scala.collection.mutable

object ExecutionContext {

  class InternalExecutionContext(val variableTable: List[String], val writer: Writer, val readers: Map[String, Reader], val values: Map[String, Value]) extends ExecutionContext {

    /**
     * Indexes of names that have a reader, e.g. table List("in0","x") with reader "in0" gives
     * List(0).
     */
    private val constSlots = variableTable.zipWithIndex.filter(p => readers.contains(p._1)).map(_._2)

    override def isConst(slot: Int): Boolean = {
      constSlots.contains(slot)
    }

    private val stack = new mutable.Stack[Array[Value]]
    // Bottom frame; its slots stay null until seeded below.
    stack.push(new Array[Value](variableTable.size))

    readers.foreach(kv => {
      val slot = variableTable.indexOf(kv._1)
      // Names missing from the table give -1 from indexOf and are skipped.
      if (slot >= 0) {
        setVariable(slot, kv._2.root(kv._1))
      }
    })

    values.foreach(kv => {
      val slot = variableTable.indexOf(kv._1)
      if (slot >= 0) {
        setVariable(slot, kv._2)
      }
    })

    writer.customTypes.foreach(t => {
      val slot = variableTable.indexOf(t.name)
      if (slot >= 0) {
        setVariable(slot, new TypeValue {
          override def location = UnknownLocation

          override def evaluate(implicit ctx: EvaluationContext): Type = t
        })
      }
    })

    override def startFrame(location: LocationCapable): Unit = {
      // Pushing is allowed while the size is at most 128, so the stack holds at most 129 frames.
      if (stack.size > 128) {
        throw new StackOverflowException(location.location)
      }
      // The clone is shallow, so writes in the new frame leave the caller's array untouched after
      // dropFrame.
      stack.push(stack.top.clone())
    }

    override def dropFrame(): Unit = {
      stack.pop()
    }

    def setVariable(slot: Int, value: Value): Unit = {
      stack.top(slot) = value
    }

    def getVariable(slot: Int): Option[Value] = {
      // An unset slot holds null and comes back as None.
      val value = stack.top(slot)
      Option(value)
    }

    override def activeFrame(): Frame = {
      // Wraps the live array, not a copy, so later setVariable calls show through the returned
      // Frame.
      Frame(stack.top)
    }

    override def activateFrame(location: LocationCapable, frame: Frame): Unit = {
      if (stack.size > 128) {
        throw new StackOverflowException(location.location)
      }
      // Pushes the frame's own array, so writes made while it is active change that Frame's
      // content.
      stack.push(frame.content)
    }

    override def close(): Unit = {
      readers.foreach { sr =>
        try {
          // A reader that is not Closeable fails the cast, and the catch below swallows that too.
          sr._2.asInstanceOf[Closeable].close()
        } catch {
          case e: Exception => // nothing to do here
        }
      }
      try {
        writer.close()
      } catch {
        case e: Exception => // nothing to do here
      }
    }

    /**
     * Copies the top frame and overwrites the given slots without pushing; pass the result to
     * activateFrame.
     */
    override def prepareFrame(variables: Seq[(Int, Value)]): Frame = {
      val content = stack.top.clone()
      variables.foreach(v => content.update(v._1, v._2))
      Frame(content)
    }
  }

  /**
   * Names readers by position: the first becomes "in0", the second "in1".
   */
  implicit def apply(variableTable: List[String], writer: Writer, readers: Seq[Reader]): ExecutionContext = {
    //Assumes the readers list is in the declaration order
    // inX
    val inputs = readers.indices.map(index => {
      s"in${index}" -> readers(index)
    })
    val readerMap = Map(inputs: _*)
    new InternalExecutionContext(variableTable, writer, readerMap, Map[String, Value]())
  }

  implicit def apply(variableTable: List[String], writer: Writer, readerMap: Map[String, Reader]): ExecutionContext = {
    new InternalExecutionContext(variableTable, writer, readerMap, Map[String, Value]())
  }

  implicit def apply(variableTable: List[String], writer: Writer, readerMap: Map[String, Reader], values:Map[String, Value]): ExecutionContext = {
    new InternalExecutionContext(variableTable, writer, readerMap, values)
  }
}

trait ExecutionContext extends EvaluationContext with ReadingContext with Closeable {
  def writer: Writer
}
