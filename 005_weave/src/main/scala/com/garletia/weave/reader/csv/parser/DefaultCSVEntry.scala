/*
 * Holds one CSV field's text as an entry mixing in EmptyLocationCapable.
 */
package com.garletia.weave.reader.csv.parser

import com.garletia.weave.model.capabilities.EmptyLocationCapable

case class DefaultCSVEntry(value: String) extends CSVEntry with EmptyLocationCapable
