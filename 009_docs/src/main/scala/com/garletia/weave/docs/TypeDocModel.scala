/*
 * Documents a type directive: the label is its bare name and the definition is the generated type
 * expression.
 */
package com.garletia.weave.docs

import com.garletia.weave.codegen.CodeGenerator
import com.garletia.weave.parser.ast.header.directives.TypeDirective

class TypeDocModel(vd: TypeDirective) extends DocModel(vd.variable.name, vd) {

  def label: String = {
    vd.variable.name
  }

  def definition: String = {
    CodeGenerator.generate(vd.typeExpression)
  }
}
