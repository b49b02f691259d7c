/*
 * Bundles what one parse produces (tokens, location caches, raw source reader, namespace table and
 * settings) so the lazy value classes can share it.
 */
package com.garletia.weave.module.xml.reader

import com.garletia.weave.model.structure.Namespace
import com.garletia.weave.module.reader.{GrowableArraySet, SourceReader}

case class ParseResult(tokens: TokenArray[IndexedXmlReaderToken], locationCaches: LocationCaches, reader: SourceReader, namespaces: GrowableArraySet[Namespace], settings: XmlReaderSettings)
