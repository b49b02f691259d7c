/*
 * Documents a variable directive; the label appends a colon and the generated type only when a
 * declared type exists.
 */
package com.garletia.weave.docs

import com.garletia.weave.codegen.CodeGenerator
import com.garletia.weave.parser.ast.header.directives.VarDirective

class VariableDocModel(vd: VarDirective) extends DocModel(vd.variable.name, vd) {

  def label: String = {
    vd.variable.name + vd.wtype.map {
      wtype => s": ${CodeGenerator.generate(wtype)}"
    }.getOrElse("")
  }

}
