package com.garletia.weave.docs

import org.mule.weave.v2.codegen.CodeGenerator
import org.mule.weave.v2.parser.ast.header.directives.NamespaceDirective

class NamespaceDocModel(vd: NamespaceDirective) extends DocModel(vd.prefix.name, vd) {

  def label: String = {
    // Renders as the prefix, " = ", then the generated uri.
    s"${vd.prefix.name} = ${CodeGenerator.generate(vd.uri)}"
  }
}
