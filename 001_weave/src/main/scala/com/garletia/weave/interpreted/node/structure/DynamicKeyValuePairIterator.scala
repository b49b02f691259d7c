/*
 * Flattens a lazy sequence of nodes into one stream of key-value pairs, running each node only
 * when the pairs already produced are used up. Each node runs with the given frame pushed; a pair
 * result is yielded as it is, and any other value is coerced to an array whose elements are each
 * coerced to objects.
 */
package com.garletia.weave.interpreted.node.structure

import com.garletia.weave.interpreted.node.ValueNode
import com.garletia.weave.interpreted.{ ExecutionContext, Frame }
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.structure.KeyValuePair
import com.garletia.weave.model.types.{ ArrayType, ObjectType }
import com.garletia.weave.model.values.{ KeyValuePairValue, Value }

class DynamicKeyValuePairIterator(filtered: Iterator[ValueNode[_]], contextFrame: Frame, ctx: ExecutionContext, locationCapable: LocationCapable) extends Iterator[Value[KeyValuePair]] {

  /**
   * Holds the pairs of the most recently run node and starts empty, so the first hasNext runs
   * nodes.
   */
  var currentIterator: Iterator[Value[KeyValuePair]] = Iterator.empty

  override def hasNext: Boolean = {
    if (!currentIterator.hasNext) loadIterator()
    currentIterator.hasNext
  }

  // Runs the remaining nodes until one yields pairs: either a single pair or an array of objects
  def loadIterator(): Unit = {
    // Skips nodes that give no pairs, so nodes giving [] and then {a: 1} yield one pair.
    while (filtered.hasNext && !currentIterator.hasNext) {
      ctx.pushFrame(contextFrame)
      try {
        filtered.next().execute(ctx) match {
          case kvp: KeyValuePairValue =>
            currentIterator = Seq(kvp).toIterator
          case e: Value[_] =>
            val arr = ArrayType.coerce(e)(ctx).evaluate(ctx)
            val mapped = arr.map((v: Value[_]) => {
              val value = ObjectType.coerce(v)(ctx).evaluate(ctx)
              value
            })
            currentIterator = mapped.flatMap(_.toIterable)
        }
      } finally {
        // The frame is dropped even when execute or a coercion throws.
        ctx.dropFrame()
      }
      currentIterator.hasNext
    }
  }

  override def next(): Value[KeyValuePair] = {
    // When exhausted, the empty iterator's next raises NoSuchElementException.
    if (hasNext) currentIterator.next()
    else Iterator.empty.next()
  }
}
