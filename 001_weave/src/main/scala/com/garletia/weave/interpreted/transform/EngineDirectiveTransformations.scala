/*
 * Turns each kind of parsed header directive into its engine directive. Content types and
 * namespace URIs are carried over as strings, and variable names go through transformNameSlot.
 * Values and options are handed back to the generic transform. Function and type directives both
 * become VarDirective, so the engine sees every named definition as a variable bound to a value
 * node.
 */
package com.garletia.weave.interpreted.transform

import com.garletia.weave.interpreted.node.{NameSlot, ValueNode, VariableReferenceNode}
import com.garletia.weave.interpreted.node.structure.{FunctionNode, OverloadedFunctionNode => EngineOverloadedFunctionNode}
import com.garletia.weave.interpreted.node.structure.header.directives._
import com.garletia.weave.parser.ast.{AstNode, UndefinedExpressionNode}
import com.garletia.weave.parser.ast.functions.{OverloadedFunctionNode, FunctionNode => AstFunctionNode}
import com.garletia.weave.parser.ast.header.directives.{ContentType => AstContentType, DirectiveOption => AstDirectiveOption}
import com.garletia.weave.parser.ast.structure.{StringNode, UriNode}
import com.garletia.weave.parser.ast.variables.NameIdentifier

trait EngineDirectiveTransformations extends AstTransformation with VariableTransformations {
  def transformContentType(mime: AstContentType): ContentType = ContentType(mime.mime)

  def transformNamespaceDirective(prefix: NameIdentifier, uri: UriNode): NamespaceDirective = NamespaceDirective(prefix.name, uri.literalValue)

  /**
   * The input variable gets its slot from transformNameSlot like any other variable, and missing
   * options stay None rather than becoming an empty list.
   */
  def transformInputDirective(variable: NameIdentifier, mime: AstContentType, options: Option[Seq[AstDirectiveOption]]): InputDirective = InputDirective(transformNameSlot(variable.name), this.transformContentType(mime), this.transformOptionSeq(options))

  /**
   * Both the option name and its value go through the generic transform, so the name becomes
   * whatever engine node a StringNode maps to.
   */
  def transformDirectiveOption(name: StringNode, value: AstNode): DirectiveOption = DirectiveOption(this.transform(name), this.transform(value))

  def transformOutputDirective(mime: AstContentType, options: Option[Seq[AstDirectiveOption]]): OutputDirective = OutputDirective(this.transformContentType(mime), this.transformOptionSeq(options))

  def transformVarDirective(variable: NameIdentifier, value: AstNode): VarDirective = VarDirective(transformNameSlot(variable.name), this.transform(value))

  /**
   * %function f(a) body: the variable holds the function. Overloads are tried in order, the first
   * whose parameter types accept the arguments being called. A function whose body is ??? is
   * native: the runtime's built-in function of its name.
   */
  def transformFunctionDirective(variable: NameIdentifier, literal: AstNode): VarDirective = {
    val function: ValueNode[_] = literal match {
      // Each overload is converted on its own as an engine FunctionNode, and the source order of
      // the overloads is kept.
      case OverloadedFunctionNode(functions) => new EngineOverloadedFunctionNode(transformSeq[FunctionNode](functions))
      // A ??? body produces no function node. Instead the variable refers to its own name, and the
      // NameSlot is built directly with -1 rather than through transformNameSlot.
      case AstFunctionNode(_, UndefinedExpressionNode(), _) => new VariableReferenceNode(NameSlot(variable.name, -1))
      case _ => this.transform[ValueNode[_]](literal)
    }
    // Whichever branch was taken, the directive itself gets its slot through transformNameSlot.
    VarDirective(transformNameSlot(variable.name), function)
  }

  def transformTypeDirective(variable: NameIdentifier, typeExpression: AstNode): VarDirective = VarDirective(transformNameSlot(variable.name), this.transform(typeExpression))
}
