package com.garletia.weave.docs

import org.mule.weave.v2.codegen.CodeGenerator
import org.mule.weave.v2.parser.ast.header.directives.VarDirective

class VariableDocModel(vd: VarDirective) extends DocModel(vd.variable.name, vd) {

  def label: String = {
    // The ": Type" suffix appears only when a type is declared.
    vd.variable.name + vd.wtype.map {
      wtype => s": ${CodeGenerator.generate(wtype)}"
    }.getOrElse("")
  }

}
