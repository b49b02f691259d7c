/*
 * Lazily resolves an element's qualified name and attributes through the retriever, caching each
 * on its first evaluation so later calls reuse the result.
 */
package com.garletia.weave.module.xml.reader

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.model.structure.{NameSeq, QualifiedName}
import com.garletia.weave.model.values.{KeyValue, Value}

class XmlKeyValue(tokenIndex: Int, token: IndexedXmlReaderToken, retriever: TokenValueRetriever) extends KeyValue with EmptyLocationCapable {

	var qnameCache: QualifiedName = _

	override def evaluate(implicit ctx: EvaluationContext): QualifiedName = {
		if (qnameCache == null) {
			qnameCache = retriever.readWithNS(token)
		}
		qnameCache
	}

	/**
	 * null means not yet read, which keeps it apart from None when the element has no attributes.
	 */
	var attrs: Option[Value[NameSeq]] = null

	override def attributes(implicit ctx: EvaluationContext): Option[Value[NameSeq]] = {
		if (attrs == null) {
			attrs = retriever.readAttributes(tokenIndex)
		}
		attrs
	}

	override def materialize(implicit ctx: EvaluationContext): KeyValue = this
}
