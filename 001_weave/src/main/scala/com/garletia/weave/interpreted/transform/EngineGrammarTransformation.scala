/*
 * Converts a parser syntax tree into the engine's tree. The generic transform matches each parser
 * node by its type and hands its parts to a transformX method from the mixed-in traits, which call
 * transform again for child nodes. Once a node is built, transform stamps the parser node's source
 * location on it and casts it to the type the caller asked for. Imports load their module through
 * the module compiler and bind names to slots in the module and variable tables. Those tables are
 * the state the traits share.
 */
package com.garletia.weave.interpreted.transform

import com.garletia.weave.interpreted.RuntimeModuleNodeCompiler
import com.garletia.weave.interpreted.node.AstNode
import com.garletia.weave.interpreted.node.structure.{ModuleNode => EngineModuleNode, DocumentNode => EngineDocumentNode}
import com.garletia.weave.interpreted.node.structure.header.VariableTable
import com.garletia.weave.interpreted.node.structure.header.directives.{ImportDirective => EngineImportDirective}
import com.garletia.weave.module.exception.InternalErrorException
import com.garletia.weave.parser.ast.conditional.{DefaultNode, UnlessNode, WhenNode}
import com.garletia.weave.parser.ast.functions.{FunctionCallNode, FunctionNode, UsingNode}
import com.garletia.weave.parser.ast.header.HeaderNode
import com.garletia.weave.parser.ast.header.directives._
import com.garletia.weave.parser.ast.logical.{AndNode, OrNode}
import com.garletia.weave.parser.ast.module.ModuleNode
import com.garletia.weave.parser.ast.operators.{BinaryOpNode, TernaryOpNode, UnaryOpNode}
import com.garletia.weave.parser.ast.patterns.PatternMatcherNode
import com.garletia.weave.parser.ast.selectors.{ExistsSelectorNode, NullSafeNode}
import com.garletia.weave.parser.ast.structure._
import com.garletia.weave.parser.ast.structure.schema.SchemaNode
import com.garletia.weave.parser.ast.types.WeaveTypeNode
import com.garletia.weave.parser.ast.variables.{NameIdentifier, VariableReferenceNode}
import com.garletia.weave.parser.phase.ParsingContext
import com.garletia.weave.{parser => p}

/**
 * Each mixed-in trait supplies the transformX methods for one group of nodes. This class only
 * dispatches to them and copies source locations. The modules imported are compiled with the
 * module compiler, from binaries only when this script was read from one; they share this
 * script's table of modules.
 */
class EngineGrammarTransformation(val context: ParsingContext, val moduleCompiler: RuntimeModuleNodeCompiler, val fromBinary: Boolean = false,
                                  override val modulesTable: VariableTable = new VariableTable) extends EngineDirectiveTransformations
  with EngineDocumentTransformations
  with EngineFunctionTransformations
  with EngineHeaderTransformations
  with EnginePatternTransformations
  with EngineSchemaTransformations
  with EngineStructureTransformations
  with EngineVariableTransformations {

  /**
   * Created fresh for every instance, unlike modulesTable, which a caller may pass in, so each
   * transformation numbers its own variable slots.
   */
  override val variablesTable: VariableTable = new VariableTable

  /**
   * The result is cast inside transform, so a parser node that does not yield an engine document
   * fails only where the caller uses the result.
   */
  def transformDocument(document: p.ast.structure.DocumentNode): EngineDocumentNode = transform[EngineDocumentNode](document)

  def transformModule(module: ModuleNode): EngineModuleNode = transform[EngineModuleNode](module)

  /**
   * Only directive elements reach the header, and any other element is dropped. For example,
   * elements [VarDirective, FunctionDirectiveNode, non-directive] give a header built from the
   * first two.
   */
  def transformModuleNode(name: NameIdentifier, elements: Seq[p.ast.AstNode]): EngineModuleNode =
    new EngineModuleNode(name.name, transformHeaderNode(elements.collect { case directive: DirectiveNode => directive }))

  /**
   * * (or an import of all) binds every name the module declares; else each element, under its
   * alias when it has one.
   */
  def transformImportDirective(module: ImportedElement, elements: ImportedElements, selectedAll: Boolean): EngineImportDirective = {
    // Loading comes before name selection because the wildcard case needs the loaded module's
    // declaredNames.
    val moduleNode = moduleCompiler.load(module.elementName, this)
    // The wildcard is also detected as an element literally named "*", so a listed "*" selects
    // everything even when selectedAll is false.
    val selected = if (selectedAll || elements.elements.exists(_.elementName.name == "*")) {
      // Pairs are (local name, name in module); with a wildcard every declared name is bound under
      // itself.
      moduleNode.declaredNames.map(name => (name, name))
    } else {
      // An element "foo as bar" yields ("bar", "foo"), and a plain "foo" yields ("foo", "foo").
      elements.elements.map(element => (element.alias.getOrElse(element.elementName).name, element.elementName.name))
    }
    // The module gets a slot in modulesTable by its name, each local name is turned into a slot by
    // transformNameSlot, and the module-side name stays a plain string.
    EngineImportDirective(modulesTable.slotOf(module.elementName.name), moduleNode, selected.map(names => (transformNameSlot(names._1), names._2)))
  }

  /**
    * Transforms an Abstract Syntax Tree of the parser to an Abstract Syntax Tree for the engine.
    *
    * @param astNode The parser ast to transform.
    * @return The engine's ast node.
    */
  override def transform[T <: AstNode](astNode: p.ast.AstNode): T = {
    // Read before matching so the fallback error below can report where the unsupported node sits.
    val location = astNode.location()
    // Cases are tried top to bottom and the first match wins, so a node class that fits two cases
    // goes to the earlier one.
    val node: AstNode = astNode match {
      case DocumentNode(header, root) => transformDocumentNode(header, root)
      case ModuleNode(name, elements) => transformModuleNode(name, elements)
      case ImportDirective(module, elements, selectedAll, _) => transformImportDirective(module, elements, selectedAll)
      case HeaderNode(directives) => transformHeaderNode(directives)
      case NamespaceDirective(prefix, uri) => transformNamespaceDirective(prefix, uri)
      case InputDirective(variable, mime, options, _) => transformInputDirective(variable, mime, options)
      case DirectiveOption(name, value) => transformDirectiveOption(name, value)
      case OutputDirective(mime, options, _) => transformOutputDirective(mime, options)
      case VarDirective(variable, value, _) => transformVarDirective(variable, value)
      case FunctionDirectiveNode(variable, literal) => transformFunctionDirective(variable, literal)
      case TypeDirective(variable, t) => transformTypeDirective(variable, t)
      case PatternMatcherNode(lhs, patterns, _) => transformPatternMatcherNode(lhs, patterns)
      // Temporal literals, unlike strings and numbers, also receive the node's location.
      case n: DateTimeNode => transformDateTimeNode(n.literalValue, location)
      case n: StringNode => transformStringNode(n.literalValue)
      case n: TimeNode => transformTimeNode(n.literalValue, location)
      case n: LocalDateTimeNode => transformLocalDateTimeNode(n.literalValue, location)
      case n: UriNode => transformUriNode(n.literalValue)
      case n: PeriodNode => transformPeriodNode(n.literalValue)
      case n: RegexNode => transformRegexNode(n.literalValue)
      case n: TimeZoneNode => transformTimeZoneNode(n.literalValue, location)
      // Local dates pass the node's format along with the literal text.
      case n: LocalDateNode => transformLocalDateNode(n.literalValue, n.format, location)
      case n: LocalTimeNode => transformLocalTimeNode(n.literalValue, location)
      // A leading ":" is removed before conversion, so ":foo" becomes "foo". Text without the
      // prefix is passed unchanged.
      case n: TraitNode => transformTraitNode(n.literalValue.stripPrefix(":"), location)
      case n: NumberNode => transformNumberNode(n.literalValue)
      case n: BooleanNode => transformBooleanNode(n.literalValue)
      // Matched by type alone, since the null literal carries nothing to convert.
      case _: NullNode => transformNullNode()
      case StringInterpolationNode(elements, _) => transformStringInterpolationNode(elements)
      case ConditionalNode(value, cond) => transformConditionalNode(value, cond)
      case RangeNode(rangeStart, rangeEnd) => transformRangeNode(rangeStart, rangeEnd)
      case ArrayNode(v) => transformArrayNode(v)
      case AttributesNode(attrs) => transformAttributesNode(attrs)
      case ObjectNode(elements) => transformObjectNode(elements)
      case NameValuePairNode(key, value, cond) => transformNameValuePairNode(key, value, cond)
      case NamespaceNode(prefix, _) => transformNamespaceNode(prefix)
      case KeyValuePairNode(key, value, cond) => transformKeyValuePairNode(key, value, cond)
      case NameNode(keyName, ns) => transformNameNode(keyName, ns)
      case KeyNode(keyName, ns, attr, _) => transformKeyNode(keyName, ns, attr)
      case DynamicKeyNode(keyName, attr, _) => transformDynamicKeyNode(keyName, attr)
      case FunctionNode(params, body, _) => transformFunctionNode(params, body)
      case FunctionCallNode(function, args) => transformFunctionCallNode(function, args)
      case UsingNode(assignments, expr) => transformUsingNode(assignments, expr)
      case NullSafeNode(selector) => transformNullSafeNode(selector)
      case ExistsSelectorNode(selectable) => transformExistsSelectorNode(selectable)
      case VariableReferenceNode(variable) => transformVariableReferenceNode(variable)
      case UnlessNode(when, conditional, otherwise, _) => transformUnlessNode(when, conditional, otherwise)
      case WhenNode(expression, conditional, otherwise, _) => transformWhenNode(expression, conditional, otherwise)
      case DefaultNode(lhs, rhs) => transformDefaultNode(lhs, rhs)
      case TernaryOpNode(opId, first, second, third) => transformTernaryOpNode(opId, first, second, third)
      case BinaryOpNode(opId, lhs, rhs) => transformBinaryOpNode(opId, lhs, rhs)
      case UnaryOpNode(opId, rhs) => transformUnaryOpNode(opId, rhs)
      case SchemaNode(properties) => transformSchemaNode(properties)
      case AndNode(lhs, rhs) => transformAndNode(lhs, rhs)
      case OrNode(lhs, rhs) => transformOrNode(lhs, rhs)
      case t: WeaveTypeNode => transformTypeNode(t)
      // Any parser node with no case above ends here, and the error message names its class.
      case e => throw new InternalErrorException(location, s"No conversion available for ${e.getClass}")
    }
    // Runs after the branch transform returns, so any location a transformX method set on the
    // returned node is overwritten with the parser node's span; child nodes got theirs in their
    // own recursive calls.
    node._location = Some(location)
    // T is erased at runtime, so this cast is unchecked here. A wrong T surfaces as a cast failure
    // where the caller first uses the result.
    node.asInstanceOf[T]
  }

}

/**
 * The factory never passes modulesTable, so each instance it creates gets a fresh module table.
 * Sharing a table requires calling the constructor directly.
 */
object EngineGrammarTransformation {
  def apply(context: ParsingContext, moduleCompiler: RuntimeModuleNodeCompiler, fromBinary: Boolean): EngineGrammarTransformation = new EngineGrammarTransformation(context, moduleCompiler, fromBinary)
}
