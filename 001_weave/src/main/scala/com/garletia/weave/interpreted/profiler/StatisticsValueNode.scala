/*
 * Turns one NodeStatistics record into an object value for profiler output. The object holds the
 * node's name, execution count, total time, self time, source text and start and end positions,
 * each as a string. Child statistics are wrapped the same way and placed in a nested "children"
 * array, so the output tree follows the statistics tree.
 */
package com.garletia.weave.interpreted.profiler

import com.garletia.weave.interpreted.node.OpNode
import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.UnknownLocationCapable
import com.garletia.weave.model.structure.{KeyValuePair, ObjectSeq}
import com.garletia.weave.model.values._
import com.garletia.weave.parser.location.{Location, UnknownLocation}

class StatisticsValueNode(nodeStatistics: NodeStatistics) extends ObjectValue {

  override def evaluate(implicit ctx: EvaluationContext): T = {
    val weaveLocation = nodeStatistics.node.location
    // Operator nodes report their own op name; any other node falls back to its productPrefix.
    val name = KeyValuePairValue(KeyValuePair(KeyValue("name"), StringValue(nodeStatistics.node match {
      case op : OpNode => op.name
      case _ => nodeStatistics.node.productPrefix
    })))
    val totalTime = KeyValuePairValue(KeyValuePair(KeyValue("totalTime"), StringValue(nodeStatistics.time.toString)))
    val selfTime = KeyValuePairValue(KeyValuePair(KeyValue("selfTime"), StringValue(nodeStatistics.selfTime.toString)))
    val executionCount = KeyValuePairValue(KeyValuePair(KeyValue("executionCount"), StringValue(nodeStatistics.executionCount.toString)))

    // Columns are 1-based, so both bounds drop by one. On one line, start column 5 and end column
    // 9 give substring(4, 8), which is four characters. A span over several lines keeps everything
    // from the start column to the end of the source string.
    val location = KeyValuePairValue(KeyValuePair(KeyValue("text"),
      StringValue(
        if (weaveLocation.startPosition.line == weaveLocation.endPosition.line) {
          weaveLocation.source().apply().substring(weaveLocation.startPosition.column - 1, weaveLocation.endPosition.column - 1)
        } else {
          weaveLocation.source().apply().substring(weaveLocation.startPosition.column - 1)
        }
      )))

    val end = KeyValuePairValue(KeyValuePair(KeyValue("end"), StringValue(weaveLocation.endPosition.toString)))
    val start = KeyValuePairValue(KeyValuePair(KeyValue("start"), StringValue(weaveLocation.startPosition.toString)))
    // Each child statistic becomes its own StatisticsValueNode, which builds that child's subtree
    // the same way.
    val children = nodeStatistics.children.map(c => StatisticsValueNode(c)).toSeq
    // The "children" key is left out when there are no children, so leaf entries carry only seven
    // fields.
    if (children.nonEmpty) {
      val childrenField = KeyValuePairValue(KeyValuePair(KeyValue("children"), ArrayValue(children, UnknownLocationCapable)))
      ObjectSeq(Seq(name, executionCount, totalTime, selfTime, location, start, end, childrenField))
    } else {
      ObjectSeq(Seq(name, executionCount, totalTime, selfTime, location, start, end))
    }
  }

  override def location(): Location = UnknownLocation
}

object StatisticsValueNode {

  /**
    * Facilitates creation of ObjectValue instances
    */
  def apply(nodeStatistics: NodeStatistics): StatisticsValueNode = new StatisticsValueNode(nodeStatistics)

}
