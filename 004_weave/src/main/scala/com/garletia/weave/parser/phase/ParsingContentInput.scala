package com.garletia.weave.parser.phase

import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.sdk.WeaveResource
import org.parboiled2.ParserInput

/**
  * What the parsing phase reads: the resource, the name it is known by and its parser input.
  */
class ParsingContentInput(val resource: WeaveResource, val nameIdentifier: NameIdentifier, val input: ParserInput) {

  /**
    * A content known only by a name; the name is the resource url and its identifier.
    */
  def this(name: String, input: ParserInput) = this(WeaveResource(name, input.sliceString(0, input.length)), NameIdentifier(name), input)
}
