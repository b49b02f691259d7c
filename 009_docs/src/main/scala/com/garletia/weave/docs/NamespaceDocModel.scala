/*
 * Documents a namespace directive with a label of the form prefix = generated URI.
 */
package com.garletia.weave.docs

import com.garletia.weave.codegen.CodeGenerator
import com.garletia.weave.parser.ast.header.directives.NamespaceDirective

class NamespaceDocModel(vd: NamespaceDirective) extends DocModel(vd.prefix.name, vd) {

  def label: String = {
    s"${vd.prefix.name} = ${CodeGenerator.generate(vd.uri)}"
  }
}
