package com.garletia.weave.module.xml.reader

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.model.structure.{KeyValuePair, ObjectSeq}
import com.garletia.weave.model.values.{KeyValue, KeyValuePairValue, NullValue, ObjectValue, Value}

class XmlRoot(val parseResult: ParseResult, retriever: TokenValueRetriever) extends ObjectValue with EmptyLocationCapable {

	/**
	 * Index of the first start element, with or without xsi:nil, skipping any text tokens that come
	 * before it.
	 */
	private lazy val rootTokenIndex = {
		var i: Int = 0
		while (i < parseResult.tokens.size && !parseResult.tokens(i).isStartElement && !parseResult.tokens(i).isStartElementWithNull) {
			i += 1
		}
		i
	}

	private lazy val rootToken = parseResult.tokens(rootTokenIndex)

	override def evaluate(implicit ctx: EvaluationContext): ObjectSeq = {
		val qname = retriever.readWithNS(rootToken)
		val attributes = retriever.readAttributes(rootTokenIndex)
		val key = KeyValue(qname, attributes)

		// Root content is read at depth 1 over every index of location cache 0.
		val lastIndex = parseResult.locationCaches(0).size - 1
		val objectValue = new XmlObjectValue(1, 0, lastIndex, parseResult, retriever)

		// The root's own text becomes a text field only when it is not blank.
		val (text,isCdata) = retriever.readText(rootTokenIndex)
		val objectSeqWithTextField = XmlReaderHelper.createObjectSeqWithText(objectValue, text,isCdata)
		// As for any other element, xsi:nil wins even if the root has children or text.
		ObjectSeq(Seq(KeyValuePairValue(KeyValuePair(key, if (rootToken.isStartElementWithNull) NullValue else objectSeqWithTextField))))
	}

	override def materialize(implicit ctx: EvaluationContext): Value[ObjectSeq] = this
}
