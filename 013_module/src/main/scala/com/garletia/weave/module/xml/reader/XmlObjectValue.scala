/*
 * Each evaluate builds a fresh, uncached XmlObjectSeq over the children at the given depth,
 * between the first and last location-cache indices.
 */
package com.garletia.weave.module.xml.reader

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.model.structure.ObjectSeq
import com.garletia.weave.model.values.ObjectValue

class XmlObjectValue(depth:Int, firstLcIndex: Long, lastLcIndex: Long, pr:ParseResult, retriever: TokenValueRetriever) extends ObjectValue with EmptyLocationCapable {

	override def evaluate(implicit ctx: EvaluationContext): ObjectSeq = new XmlObjectSeq(depth, firstLcIndex, lastLcIndex, pr, retriever)

	override def materialize(implicit ctx: EvaluationContext): ObjectValue = this
}
