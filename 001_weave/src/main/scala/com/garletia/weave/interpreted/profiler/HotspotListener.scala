/*
 * Builds a call tree of timing statistics from interpreter execution events. preExecution moves
 * down to a child record for the node, creating it on first sight, and starts its timer. Either
 * postExecution stops that timer and moves back up to the parent. The code expects pre and post
 * calls to come in nested pairs, and result keeps the tree's first record.
 */
package com.garletia.weave.interpreted.profiler

import com.garletia.weave.interpreted.ExecutionContext
import com.garletia.weave.interpreted.listener.WeaveExecutionListener
import com.garletia.weave.interpreted.node.ValueNode
import com.garletia.weave.model.values.Value

class HotspotListener() extends WeaveExecutionListener {

  private var root: NodeStatistics = _
  var result: NodeStatistics = _


  override def preExecution(node: ValueNode[_])(implicit ctx: ExecutionContext): Unit = {
    if(root == null) {
      root = new NodeStatistics(node, None)
      result = root
    } else if(root.node != node) {
      root = root.getChild(node)
    }

    root.startExecution()
  }

  override def postExecution(node: ValueNode[_], result: Value[_])(implicit ctx: ExecutionContext): Unit = {
    root.endExecution()

    // The top record has no parent, so it stays current and keeps counting.
    if(root.parent.isDefined) {
      root = root.parent.get
    }
  }

  override def postExecution(node: ValueNode[_], e: Exception)(implicit ctx: ExecutionContext): Unit = {
    root.endExecution()

    if(root.parent.isDefined) {
      root = root.parent.get
    }
  }
}

class NodeStatistics(val node: ValueNode[_],
                     var parent: Option[NodeStatistics],
                     var executionCount: Int = 0,
                     var time: Long = 0) {

  private val statisticsByNode = scala.collection.mutable.Map[ValueNode[_], NodeStatistics]()
  var children: Seq[NodeStatistics] = Seq()

  private var startTime = 0L

  def startExecution(): Unit = {
    startTime = System.currentTimeMillis()

  }

  def endExecution(): Unit = {
    executionCount += 1
    time += (System.currentTimeMillis - startTime)
  }

  def getChild(node: ValueNode[_]): NodeStatistics = {
    statisticsByNode.getOrElseUpdate(node, {
      val statistics = new NodeStatistics(node, Some(this))
      children :+= statistics
      statistics
    })
  }

  /**
   * For example, a node with 50 ms total whose two children took 20 ms and 10 ms has a self time
   * of 20 ms.
   */
  def selfTime() = {
    val totalChildrenTime = children.map(_.time).sum
    time - totalChildrenTime
  }
}
