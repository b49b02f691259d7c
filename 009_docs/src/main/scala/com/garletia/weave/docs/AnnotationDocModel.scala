/*
 * Documents an annotation directive, building a one-line label from its name and parameters.
 */
package com.garletia.weave.docs

import com.garletia.weave.codegen.CodeGenerator
import com.garletia.weave.parser.ast.header.directives.AnnotationDirectiveNode

class AnnotationDocModel(ad: AnnotationDirectiveNode) extends DocModel(ad.nameIdentifier.name, ad) {

  def label: String = {
    // Each parameter becomes name: generated type, joined by commas; with no parameters the label
    // ends in empty parentheses.
    s"@${ad.nameIdentifier.name}(${ad.params.paramList.map {
      apn => s"${apn.nameIdentifier.name}: ${CodeGenerator.generate(apn.weaveType)}"
    }.mkString(", ")})"
  }
}
