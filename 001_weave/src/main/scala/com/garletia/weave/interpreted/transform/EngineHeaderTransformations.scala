/*
 * Builds the engine header from parsed directives. The companion's isExecutable drops the ones
 * that are not executable, and the rest are converted in source order. Namespace directives are
 * also collected into a map from prefix to URI value. The two tables come from whatever mixes this
 * trait in, and they pass unchanged into the HeaderNode.
 */
package com.garletia.weave.interpreted.transform

import com.garletia.weave.interpreted.node.structure.header.directives.{DirectiveNode, NamespaceDirective}
import com.garletia.weave.interpreted.node.structure.header.{HeaderNode, VariableTable}
import com.garletia.weave.model.capabilities.UnknownLocationCapable
import com.garletia.weave.model.values.UriValue

trait EngineHeaderTransformations extends AstTransformation {

  val variablesTable: VariableTable

  val modulesTable: VariableTable

  /**
   * Directives that have nothing to run (versions, annotations) are left out, and so is the
   * implicit import of core, whose functions are the built-in ones.
   */
  def transformHeaderNode(directives: Seq[com.garletia.weave.parser.ast.header.directives.DirectiveNode]): HeaderNode = {
    val transformed: Seq[DirectiveNode] = transformSeq[DirectiveNode](directives.filter(EngineHeaderTransformations.isExecutable))
    // URI.create throws IllegalArgumentException on a malformed string. If a prefix appears twice,
    // the later URI wins, because toMap keeps the last entry.
    val namespaces = transformed.collect {
      case NamespaceDirective(prefix, uri) => prefix -> UriValue(java.net.URI.create(uri), UnknownLocationCapable)
    }.toMap
    new HeaderNode(transformed, variablesTable, modulesTable, namespaces)
  }
}

object EngineHeaderTransformations {
  import com.garletia.weave.parser.annotation.InjectedNodeAnnotation
  import com.garletia.weave.parser.ast.header.{directives => d}

  def isExecutable(directive: d.DirectiveNode): Boolean = directive match {
    case _: d.InputDirective | _: d.OutputDirective | _: d.VarDirective | _: d.FunctionDirectiveNode | _: d.NamespaceDirective | _: d.TypeDirective => true
    // An import counts only when it lacks the injected-node annotation, so imports written in the
    // script are kept.
    case i: d.ImportDirective => i.annotation(classOf[InjectedNodeAnnotation]).isEmpty
    case _ => false
  }
}
