package com.garletia.weave.engine.transform

import com.garletia.weave.engine.ast.header.directives._
import com.garletia.weave.parser.ast.ValueNode
import com.garletia.weave.parser.ast.header.directives.{ContentType, DirectiveOption, VersionMinor}
import com.garletia.weave.parser.ast.structure.{StringNode, UriNode}
import com.garletia.weave.parser.ast.variables.NameSlot
import spire.math.Number

trait EngineDirectiveTransformations extends AstTransformation {
  /**
   * Only the mime string is carried into the engine node. Directive options travel separately in
   * the input and output directives.
   */
  def transformContentType(mime: ContentType): com.garletia.weave.engine.ast.header.directives.ContentType = com.garletia.weave.engine.ast.header.directives.ContentType(mime.mime)

  def transformNamespaceDirective(prefix: StringNode, uri: UriNode): NamespaceDirective = NamespaceDirective(this.transform(prefix), this.transform(uri))

  /**
   * The version text is parsed into a spire Number, so the engine holds a numeric major version
   * rather than the raw string.
   */
  def transformVersionMajor(v: String): VersionMajor = com.garletia.weave.engine.ast.header.directives.VersionMajor(Number(v))

  /**
   * An absent options list stays None rather than becoming an empty Seq, so later stages can tell
   * "no options" from "empty options".
   */
  def transformInputDirective(variable: NameSlot, mime: ContentType, options: Option[Seq[DirectiveOption]]): InputDirective = InputDirective(this.transform(variable), this.transformContentType(mime), this.transformOptionSeq(options))

  def transformAstDirectiveNode(options: Option[Seq[DirectiveOption]]): AstDirectiveNode = AstDirectiveNode(this.transformOptionSeq(options))

  def transformDirectiveOption(name: ValueNode, value: ValueNode): com.garletia.weave.engine.ast.header.directives.DirectiveOption = com.garletia.weave.engine.ast.header.directives.DirectiveOption(this.transform(name), this.transform(value))

  def transformTypeDirective(variable: NameSlot, t: ValueNode): TypeDirective = TypeDirective(this.transform(variable), this.transform(t))

  /**
   * Major and minor both go back through transform, with the target types taken from the
   * VersionDirective fields.
   */
  def transformVersionDirective(major: com.garletia.weave.parser.ast.header.directives.VersionMajor, minor: VersionMinor): VersionDirective = VersionDirective(this.transform(major), this.transform(minor))

  def transformOutputDirective(mime: ContentType, options: Option[Seq[DirectiveOption]]): OutputDirective = OutputDirective(this.transformContentType(mime), this.transformOptionSeq(options))

  def transformVersionMinor(v: String): com.garletia.weave.engine.ast.header.directives.VersionMinor = com.garletia.weave.engine.ast.header.directives.VersionMinor(Number(v))

  def transformVarDirective(variable: NameSlot, value: ValueNode): VarDirective = VarDirective(this.transform(variable), this.transform(value))

  def transformFunctionDirective(variable: NameSlot, literal: ValueNode): FunctionDirective = FunctionDirective(this.transform(variable), this.transform(literal))
}
