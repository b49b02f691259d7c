/*
 * Holds one CSV field's text as an entry without location.
 */
package com.garletia.weave.module.csv.reader.parser

import com.garletia.weave.model.capabilities.EmptyLocationCapable

case class DefaultCSVEntry(value: String) extends CSVEntry with EmptyLocationCapable
