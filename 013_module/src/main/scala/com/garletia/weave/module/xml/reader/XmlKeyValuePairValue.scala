/*
 * Builds an element's key/value pair on first evaluate and caches it. The value is null for
 * xsi:nil, an object for elements with children (any text merged into it), or a string otherwise.
 */
package com.garletia.weave.module.xml.reader

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.model.structure.KeyValuePair
import com.garletia.weave.model.values.{KeyValuePairValue, NullValue}

class XmlKeyValuePairValue(tokenIndex: Int, locationCacheIndex:Long, pr: ParseResult, retriever: TokenValueRetriever) extends KeyValuePairValue with EmptyLocationCapable {

	var kvpCache: KeyValuePair = _

	override def evaluate(implicit ctx: EvaluationContext): KeyValuePair = {
		if (kvpCache == null) {
			val token = pr.tokens(tokenIndex)
			val key = new XmlKeyValue(tokenIndex, token, retriever)
			val depth = token.getDepth
			// A true xsi:nil wins even if the element has children or text.
			kvpCache = if(token.isStartElementWithNull) {
				KeyValuePair(key, NullValue)
			} else if(pr.locationCaches.hasChildren(locationCacheIndex, depth)) {
				val (firstIdx, lastIdx) = pr.locationCaches.getFirstAndLastChildren(locationCacheIndex, depth)
				val objectValue = new XmlObjectValue(depth + 1, firstIdx, lastIdx, pr, retriever)
				val (text, isCdata) = retriever.readText(tokenIndex)
				val objectSeqWithTextField = XmlReaderHelper.createObjectSeqWithText(objectValue, text, isCdata)
				KeyValuePair(key, objectSeqWithTextField)
			} else {
				val (text, isCdata) = retriever.readText(tokenIndex)
				// nullValueOn "blank" turns whitespace-only text such as "  " into null. "empty"
				// does so only for "", so "  " stays a string.
				val stringOrNullValue = pr.settings.nullValueOn match {
					case Some(XmlReader.BLANK_OPTION) if text.trim.isEmpty => NullValue
					case Some(XmlReader.EMPTY_OPTION) if text.isEmpty => NullValue
					case _ => XmlReaderHelper.toStringValue(text,isCdata)
				}
				KeyValuePair(key, stringOrNullValue)
			}
		}
		kvpCache
	}

	override def materialize(implicit ctx: EvaluationContext): KeyValuePairValue = this
}
