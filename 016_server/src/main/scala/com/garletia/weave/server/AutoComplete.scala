/*
 * Holds the data shapes for an autocomplete reply: a list of suggested values.
 */
package com.garletia.weave.server

case class AutoCompleteOption(value: String)

case class AutoComplete(options: List[AutoCompleteOption])
