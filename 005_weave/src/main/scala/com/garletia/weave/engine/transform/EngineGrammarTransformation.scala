package com.garletia.weave.engine.transform

import com.garletia.weave.engine.ast.header.VariableTable
import com.garletia.weave.engine.ast._
import com.garletia.weave.engine.exception.InternalErrorException
import com.garletia.weave.parser.ast.patterns.PatternOptions
import com.garletia.weave.parser.ast.structure.StringInterpolationNode
import com.garletia.weave.parser.ast.{BinaryOpNode, TernaryOpNode, UnaryOpNode}
import com.garletia.weave.{parser => p}

/**
 * Each mixed-in trait supplies the transformX methods for one group of nodes. This class only
 * dispatches to them and copies source positions.
 */
class EngineGrammarTransformation(val document: p.ast.structure.DocumentNode) extends EngineDirectiveTransformations
  with EngineDocumentTransformations
  with EngineFunctionTransformations
  with EngineHeaderTransformations
  with EnginePatternTransformations
  with EngineSchemaTransformations
  with EngineStructureTransformations
  with EngineVariableTransformations {

  /**
   * Mutable state shared with the mixed-in traits; it starts as None.
   */
  var _variablesTable: Option[VariableTable] = None

  /**
   * Transforms the document given to the constructor. The result type fixes T as
   * structure.DocumentNode, so this call needs no explicit type argument.
   */
  def transform(): structure.DocumentNode = {
    transform(document)
  }

  /**
    * Transforms an Abstract Syntax Tree of the parser to an Abstract Syntax Tree for the engine.
    *
    * @param astNode The parser ast to transform.
    * @return The engine's ast node.
    */
  override def transform[T <: AstNode](astNode: p.ast.AstNode): T = {
    // Each case hands the parser node's fields to the matching transformX method from the mixed-in
    // traits. That method is expected to recurse through transform for its child nodes.
    val node = astNode match {
      case n: p.ast.BaseAstNode =>
        // Computed once per node, but only the date, time, type, trait and time zone transforms
        // take it.
        val location = astNode.location()
        n match {
          case p.ast.structure.DocumentNode(header, root) => transformDocumentNode(header, root)
          case p.ast.header.HeaderNode(variableTable, directives) => transformHeaderNode(variableTable, directives)
          case p.ast.header.VariableTable() => transformVariableTable()
          case p.ast.header.directives.NamespaceDirective(prefix, uri) => transformNamespaceDirective(prefix, uri)
          case p.ast.header.directives.VersionMajor(major) => transformVersionMajor(major)
          case p.ast.header.directives.InputDirective(variable, mime, options) => transformInputDirective(variable, mime, options)
          case p.ast.header.directives.AstDirectiveNode(options) => transformAstDirectiveNode(options)
          case p.ast.header.directives.DirectiveOption(name, value) => transformDirectiveOption(name, value)
          case p.ast.header.directives.TypeDirective(variable, t) => transformTypeDirective(variable, t)
          case p.ast.header.directives.VersionDirective(major, minor) => transformVersionDirective(major, minor)
          case p.ast.header.directives.OutputDirective(mime, options) => transformOutputDirective(mime, options)
          case p.ast.header.directives.VersionMinor(minor) => transformVersionMinor(minor)
          case p.ast.header.directives.VarDirective(variable, value) => transformVarDirective(variable, value)
          case p.ast.header.directives.FunctionDirective(variable, literal) => transformFunctionDirective(variable, literal)
          case p.ast.patterns.CasePatternNode(patternNode, function) => transformCasePatternNode(patternNode, function)
          case p.ast.patterns.ExpressionPatternNode(pattern, function) => transformExpressionPatternNode(pattern, function)
          case p.ast.patterns.LiteralPatternNode(pattern, function) => transformLiteralPatternNode(pattern, function)
          case p.ast.patterns.RegexPatternNode(pattern, function) => transformRegexPatternNode(pattern, function)
          case p.ast.patterns.DefaultPatternNode(value) => transformDefaultPatternNode(value)
          case p.ast.patterns.TypePatternNode(pattern, function) => transformTypePatternNode(pattern, function)
          case p.ast.patterns.TraitPatternNode(pattern, function) => transformTraitPatternNode(pattern, function)
          case p.ast.patterns.PatternMatcherNode(lhs, patterns) => transformPatternMatcherNode(lhs, patterns)
          case PatternOptions(patterns) => transformPatternOptions(patterns)
          case p.ast.structure.DateTimeNode(v) => transformDateTimeNode(v, location)
          case p.ast.structure.StringNode(str) => transformStringNode(str)
          case p.ast.structure.TimeNode(v) => transformTimeNode(v, location)
          case StringInterpolationNode(str) => transformStringInterpolationNode(str)
          case p.ast.structure.LocalDateTimeNode(v) => transformLocalDateTimeNode(v, location)
          case p.ast.structure.UriNode(v) => transformUriNode(v)
          case p.ast.structure.ConditionalNode(value, cond) => transformConditionalNode(value, cond)
          case p.ast.structure.PeriodNode(v) => transformPeriodNode(v)
          case p.ast.structure.RegexNode(regex) => transformRegexNode(regex)
          case p.ast.structure.TypeNode(typeValue, asSchema) => transformTypeNode(typeValue, asSchema, location)
          case p.ast.structure.TimeZoneNode(v) => transformTimeZoneNode(v, location)
          case p.ast.structure.LocalDateNode(v, format) => transformLocalDateNode(v, format, location)
          case p.ast.structure.NullNode() => transformNullNode()
          case p.ast.structure.RangeNode(rangeStart, rangeEnd) => transformRangeNode(rangeStart, rangeEnd)
          case p.ast.structure.ArrayNode(v) => transformArrayNode(v)
          case p.ast.structure.AttributesNode(attrs) => transformAttributesNode(attrs)
          case p.ast.structure.ObjectNode(elements) => transformObjectNode(elements)
          case p.ast.structure.FunctionNode(args, body) => transformFunctionNode(args, body)
          case p.ast.structure.NameValuePairNode(key, value, cond) => transformNameValuePairNode(key, value, cond)
          case p.ast.structure.NamespaceNode(prefix) => transformNamespaceNode(prefix)
          // The third field of FunctionParameter is dropped; only the variable and its default
          // value are carried into the engine tree.
          case p.ast.structure.FunctionParameter(variable, defaultValue, _) => transformFunctionParameter(variable, defaultValue)
          case p.ast.structure.LocalTimeNode(v) => transformLocalTimeNode(v, location)
          case p.ast.structure.KeyValuePairNode(key, value, cond) => transformKeyValuePairNode(key, value, cond)
          case p.ast.structure.NameNode(keyName, ns) => transformNameNode(keyName, ns)
          case p.ast.structure.TraitNode(v) => transformTraitNode(v, location)
          case p.ast.structure.NumberNode(v) => transformNumberNode(v)
          case p.ast.structure.BooleanNode(v) => transformBooleanNode(v)
          case p.ast.structure.KeyNode(keyName, ns, attr) => transformKeyNode(keyName, ns, attr)
          case p.ast.structure.DynamicKeyNode(keyName, attr) => transformDynamicKeyNode(keyName, attr)
          case p.ast.selectors.NullSafeNode(selector) => transformNullSafeNode(selector)
          case p.ast.selectors.ExistsSelectorNode(selectable) => transformExistsSelectorNode(selectable)
          case p.ast.variables.VariableReferenceNode(variable) => transformVariableReferenceNode(variable)
          case p.ast.variables.NameSlot(name) => transformNameSlot(name)
          case p.ast.conditional.UnlessNode(when, conditional, otherwise) => transformUnlessNode(when, conditional, otherwise)
          case p.ast.conditional.WhenNode(expression, conditional, otherwise) => transformWhenNode(expression, conditional, otherwise)
          case p.ast.conditional.DefaultNode(lhs, rhs) => transformDefaultNode(lhs, rhs)
          case p.ast.functions.FunctionCallNode(function, args) => transformFunctionCallNode(function, args)
          case TernaryOpNode(opId, first, second, third) => transformTernaryOpNode(opId, first, second, third)
          case BinaryOpNode(opId, lhs, rhs) => transformBinaryOpNode(opId, lhs, rhs)
          case UnaryOpNode(opId, rhs) => transformUnaryOpNode(opId, rhs)
          case p.ast.structure.schema.ClassNode(v) => transformClassNode(v)
          case p.ast.structure.schema.FormatNode(v) => transformFormatNode(v)
          case p.ast.structure.schema.LocaleNode(v) => transformLocaleNode(v)
          case p.ast.structure.schema.UnitNode(v) => transformUnitNode(v)
          case p.ast.structure.schema.SchemaNode(properties) => transformSchemaNode(properties)
          case p.ast.dynamic.DynamicRangeNode(rangeStart, rangeEnd) => transformDynamicRangeNode(rangeStart, rangeEnd)
          case p.ast.logical.AndNode(lhs, rhs) => transformAndNode(lhs, rhs)
          case p.ast.logical.OrNode(lhs, rhs) => transformOrNode(lhs, rhs)
          case p.ast.types.TypeReferenceNode(variable, asSchema) => transformTypeReferenceNode(variable, asSchema)
        }
      // Only parser nodes that are not BaseAstNode reach this branch. A BaseAstNode with no case
      // above ends in a scala.MatchError instead, so each new parser node type needs its own case.
      case e => throw new InternalErrorException(astNode.location(), s"No conversion available for ${e.getClass}")
    }
    // Runs after the branch transform returns, so any position a transformX method set on the
    // returned node is overwritten with the parser node's span; child nodes got theirs in their
    // own recursive calls.
    node.startPosition = astNode.startPosition
    node.endPosition = astNode.endPosition
    // The cast to T is unchecked because of erasure, so asking for the wrong engine type fails
    // with a ClassCastException where the caller uses the result, not here.
    node.asInstanceOf[T]
  }

}

/**
 * Factory equivalent to calling the constructor directly.
 */
object EngineGrammarTransformation {
  def apply(document: p.ast.structure.DocumentNode): EngineGrammarTransformation = new EngineGrammarTransformation(document)
}
