package com.garletia.weave.interpreted.node.structure.header.directives

import com.garletia.weave.interpreted.ExecutionContext
import com.garletia.weave.interpreted.node.structure.ModuleNode
import com.garletia.weave.interpreted.node.{AstNode, NameSlot, ValueNode}

trait DirectiveNode extends AstNode

/**
 * name=value after the content type of %input or %output.
 */
case class DirectiveOption(name: ValueNode[String], value: ValueNode[_]) extends DirectiveNode

case class ContentType(mime: String) extends AstNode

case class InputDirective(variable: NameSlot, mime: ContentType, options: Option[Seq[DirectiveOption]]) extends DirectiveNode

case class OutputDirective(mime: ContentType, options: Option[Seq[DirectiveOption]]) extends DirectiveNode

/**
 * %var and %function: the value bound to the variable before the body runs.
 */
case class VarDirective(variable: NameSlot, value: ValueNode[_]) extends DirectiveNode

case class NamespaceDirective(prefix: String, uri: String) extends DirectiveNode

case class VersionDirective(major: String, minor: String) extends DirectiveNode

/**
 * %import: the module, loaded once per execution into its slot of the module table, and the
 * variables bound to its elements, each with the element's name in the module.
 */
case class ImportDirective(moduleSlot: Int, module: ModuleNode, elements: Seq[(NameSlot, String)]) extends DirectiveNode {

  /**
   * A variable already bound in the frame (an input of the same name) keeps its own value, as the
   * script's own declarations come before imported ones.
   */
  def bind(implicit ctx: ExecutionContext): Unit = {
    val loaded = ctx.getModule(moduleSlot).getOrElse {
      val loading = module.load
      ctx.setModule(moduleSlot, loading)
      loading
    }
    elements.foreach {
      case (variable, name) if ctx.activeFrame().variableAt(variable.slot) == null => loaded.variable(name).foreach(ctx.setVariable(variable.slot, _))
      case _ =>
    }
  }
}
