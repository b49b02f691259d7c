/*
 * Turns a parsed syntax tree back into source text by walking it recursively and writing tokens
 * through a CodeWriter. generate is the single recursive entry point: it drops injected nodes,
 * wraps nodes marked as enclosed in parentheses, prints structural, pattern and selector nodes
 * inline, and passes other kinds to generateOpNode, generateDirectiveNode, generateContainers,
 * generateLiterals and generateType. Each of those calls generate again for child nodes. The
 * writer is the only shared state, and its indentation level is raised with indent and lowered
 * with dedent around nested blocks, so every indent must be paired with a dedent for later lines
 * to align. The companion object runs one walk into a string-backed writer and returns the
 * collected text.
 */
package com.garletia.weave.codegen

import com.garletia.weave.grammar._
import com.garletia.weave.grammar.literals._
import com.garletia.weave.parser.annotation._
import com.garletia.weave.parser.ast._
import com.garletia.weave.parser.ast.conditional._
import com.garletia.weave.parser.ast.functions._
import com.garletia.weave.parser.ast.header.HeaderNode
import com.garletia.weave.parser.ast.header.directives._
import com.garletia.weave.parser.ast.logical._
import com.garletia.weave.parser.ast.module.ModuleNode
import com.garletia.weave.parser.ast.operators._
import com.garletia.weave.parser.ast.patterns._
import com.garletia.weave.parser.ast.selectors._
import com.garletia.weave.parser.ast.structure._
import com.garletia.weave.parser.ast.structure.schema._
import com.garletia.weave.parser.ast.types._
import com.garletia.weave.parser.ast.variables._

/**
 * Holds one writer and one settings value for the whole walk. Output is appended to the writer in
 * tree order, so one instance writes one stream of text.
 */
class CodeGenerator(printer: CodeWriter, settings: CodeGeneratorSettings = CodeGeneratorSettings()) {

  /**
   * Writes node and all its descendants. The injected-node check runs before the parenthesis
   * check, so a dropped node prints nothing at all, not even an empty pair of parentheses.
   */
  def generate(node: AstNode): Unit = {
    // Injected nodes are not printed, except for functions
    if (!settings.printInjectedNodes && node.annotation(classOf[InjectedNodeAnnotation]).isDefined && !node.isInstanceOf[FunctionNode]) {
      return
    }
    // The opening parenthesis is printed here and the closing one at the end of this method, after
    // whichever branch ran, so the pair surrounds the node's full output, children included.
    val encloseParenthesis = node.annotation(classOf[EnclosedMarkAnnotation]).isDefined
    if (encloseParenthesis) {
      printer.print("(")
    }
    node match {
      case node: UndefinedExpressionNode =>
        printer.print("???")
      // Each element is preceded by the current indent and a newline, so a blank line comes before
      // every element, the first one included.
      case modNode: ModuleNode =>
        modNode.elements.foreach(element => {
          printer.printIndent()
          printer.println()
          generate(element)
        })
      case andNode: AndNode =>
        generate(andNode.lhs)
        printer.print(" and ")
        generate(andNode.rhs)
      case orNode: OrNode =>
        generate(orNode.lhs)
        printer.print(" or ")
        generate(orNode.rhs)
      // The referenced name is followed by a space, and the space is printed even when no schema
      // follows.
      case tv: TypeReferenceNode =>
        generate(tv.variable)
        printer.printSpace()
        if (tv.asSchema.isDefined) {
          generate(tv.asSchema.get)
        }
      case patternMatcherNode: PatternMatcherNode =>
        generate(patternMatcherNode.lhs)
        printer.printSpace(" match")
        generate(patternMatcherNode.patterns)
      case regexPattern: RegexPatternNode =>
        // A name made only of dollar signs is the implicit binding, so the name and its colon are
        // left out and output starts at the pattern itself.
        if (!isImplicitParameter(regexPattern.name)) {
          generate(regexPattern.name)
          printer.print(" : ")
        }
        generate(regexPattern.pattern)
        printer.printSpace("->")
        generate(regexPattern.onMatch)
      case expressionPattern: ExpressionPatternNode =>
        // Unlike the other pattern kinds, this name is printed even when it is implicit, and it is
        // followed by when and the guard expression.
        generate(expressionPattern.name)
        printer.print(" when ")
        generate(expressionPattern.pattern)
        printer.printSpace("->")
        generate(expressionPattern.onMatch)
      // A trait pattern is rebuilt as a TypePatternNode from the same fields and generated again,
      // so it prints in the same "name is type" form.
      case TraitPatternNode(pattern, name, onMatch, codeAnnotations) =>
        generate(TypePatternNode(pattern, name, onMatch, codeAnnotations))
      case typePattern: TypePatternNode =>
        if (!isImplicitParameter(typePattern.name)) {
          generate(typePattern.name)
          printer.print(" is ")
        }
        generate(typePattern.pattern)
        printer.printSpace("->")
        generate(typePattern.onMatch)
      case literalPattern: LiteralPatternNode => {
        if (!isImplicitParameter(literalPattern.name)) {
          generate(literalPattern.name)
          printer.print(" : ")
        }
        generate(literalPattern.pattern)
        printer.printSpace("->")
        generate(literalPattern.onMatch)
      }
      case DefaultPatternNode(value, _, _) =>
        printer.printSpace("default")
        printer.printSpace("->")
        generate(value)
      // Patterns are separated by a comma and a newline, and the first pattern gets no separator.
      // Each pattern line starts one indent level deeper, and the closing brace goes back to the
      // outer level on its own line.
      case patternExpressions: PatternExpressionsNode =>
        printer.println("{")
        printer.indent()
        patternExpressions.patterns.zipWithIndex.foreach {
          case (pattern, index) =>
            if (index > 0) {
              printer.println(",")
            }
            printer.printIndent()
            generate(pattern)
        }
        printer.dedent()
        printer.println()
        printer.printIndent()
        printer.print("}")
      case OperatorsParametersNode(params) =>
        printer.print("(")
        params.zipWithIndex.foreach {
          case (param, index) =>
            if (index > 0) {
              printer.printSpace(",")
            }
            generate(param)
        }
        printer.print(")")
      // Prints the name, then an optional type through generateTypeDeclaration, then an optional
      // default value after an equals sign.
      case FunctionParameter(argName, defaultValue, paramType) =>
        generate(argName)
        generateTypeDeclaration(paramType)
        if (defaultValue.isDefined) {
          printer.printSpace(" =")
          generate(defaultValue.get)
        }
      case VariableReferenceNode(variable) =>
        generate(variable)
      // Plain StringNode parts are passed straight to print rather than through generate, so they
      // get no quotes of their own. Every other part is wrapped in $( ); e.g. parts "Hi " and a
      // reference to name print as "Hi $(name)".
      case StringInterpolationNode(elements, _) =>
        printer.print("\"")
        elements.foreach {
          case StringNode(str, _) =>
            printer.print(str)
          case part@_ =>
            printer.print("$(")
            generate(part)
            printer.print(")")
        }
        printer.print("\"")
      case NameIdentifier(name, loader) =>
        // An optional loader is printed before the name with an exclamation mark between them,
        // e.g. loader x and name y print as x!y.
        loader.foreach(loaderName => printer.print(loaderName).print("!"))
        printer.print(s"$name")
      case ConditionalNode(value, cond) =>
        printer.print("(")
        generate(value)
        printer.printSpace(")")
          .printSpace("when")
        generate(cond)
      // The key expression goes in parentheses, followed by attributes when they are present.
      case DynamicKeyNode(keyName, attr, _) =>
        printer.print("(")
        generate(keyName)
        printer.printSpace(")")
        if (attr.isDefined) {
          generate(attr.get)
        }
      case RangeNode(low, high) =>
        printer.print("[")
        generate(low)
        printer.print("..")
        generate(high)
        printer.print("]")
      // Adds no text of its own; only the wrapped selector is printed.
      case NullSafeNode(selector) =>
        generate(selector)
      case ArrayNode(elements) =>
        printer.print("[")
        printer.indent()
        // Layout depends only on the first element. If it is a literal value, all items stay on
        // one line, e.g. [1, 2, 3]. Otherwise each item and the closing bracket go on their own
        // lines, with items one indent deeper. An empty array prints as [].
        val itemsNewLine = elements.nonEmpty && !elements.head.isInstanceOf[LiteralValueAstNode]
        elements.zipWithIndex.foreach {
          case (item, index) =>
            if (index > 0) {
              printer.printSpace(",")
            }
            if (itemsNewLine) {
              printer.println("")
              printer.printIndent()
            }
            generate(item)
        }
        printer.dedent()
        if (itemsNewLine) {
          printer.println("")
          printer.printIndent()
        }
        printer.print("]")
      case ExistsSelectorNode(exist) =>
        generate(exist)
        printer.print("?")
      case AttributesNode(attrs) =>
        // The leading space lets the attribute block follow a key name directly, as KeyNode does.
        printer.print(" @(")
        attrs.zipWithIndex.foreach {
          case (atr, index) =>
            if (index > 0) {
              printer.print(", ")
            }
            generate(atr)
        }
        printer.print(")")
      case ObjectNode(elements) =>
        // An empty object prints as {} on one line. Otherwise each entry goes on its own line, one
        // indent deeper, with a comma at the end of every line except the last.
        if (elements.isEmpty) {
          printer.print("{}")
        } else {
          printer.println("{")
          printer.indent()
          elements.zipWithIndex.foreach {
            case (item, index) =>
              if (index > 0) {
                printer.println(",")
              }
              printer.printIndent()
              generate(item)
          }
          printer.dedent()
          printer.println()
          printer.printIndent()
          printer.print("}")
        }
      case NameValuePairNode(key, value, cond) =>
        // With a condition, the output is (key: value) when cond; without one it is just key:
        // value. KeyValuePairNode below uses the same layout.
        if (cond.isDefined) {
          printer.print("(")
        }
        generate(key)
        printer.printSpace(":")
        generate(value)
        if (cond.isDefined) {
          printer.printSpace(")")
          printer.printSpace("when")
          generate(cond.get)
        }
      case NamespaceNode(prefix, _) =>
        // Only the prefix is printed, and the second field is not read.
        printer.print(prefix.name)
      case KeyValuePairNode(key, value, cond) =>
        if (cond.isDefined) {
          printer.print("(")
        }
        generate(key)
        printer.printSpace(":")
        generate(value)
        if (cond.isDefined) {
          printer.printSpace(")")
          printer.printSpace("when")
          generate(cond.get)
        }
      case NameNode(name, ns) =>
        // A namespace prefix, when present, is joined to the name with #.
        if (ns.isDefined) {
          generate(ns.get)
          printer.print("#")
        }
        generate(name)
      case KeyNode(name, ns, attr, _) =>
        if (ns.isDefined) {
          generate(ns.get)
          printer.print("#")
        }
        generate(name)
        // Attributes follow the name, and their node supplies its own leading space.
        if (attr.isDefined) {
          generate(attr.get)
        }
      case UnlessNode(when, condition, otherwise, _) => {
        // The guarded value comes first, then the unless clause on a new indented line, then the
        // otherwise branch, so the order is value, condition, alternative.
        generate(when)
        printer.println()
        printer.printIndent()
        printer.print(" unless (")
        generate(condition)
        printer.printSpace(")")
        printer.printSpace("otherwise")
        generate(otherwise)
      }
      case WhenNode(when, condition, otherwise, _) => {
        // Same order as unless, but the condition and the otherwise keyword each end their line,
        // so the alternative starts on a fresh line.
        generate(when)
        printer.println()
        printer.printIndent()
        printer.print(" when (")
        generate(condition)
        printer.println(")")
        printer.printIndent()
        printer.println(" otherwise ")
        generate(otherwise)
      }
      case DefaultNode(lhs, rhs) => {
        generate(lhs)
        printer.print(" default ")
        generate(rhs)
      }
      case functionCall@FunctionCallNode(function, args) =>
        // Hack for printing if function call is made with infix notation
        val isInfixFunctionCall = functionCall.annotation(classOf[InfixNotationFunctionCallAnnotation]).isDefined &&
          args.args.size == 2 && function.isInstanceOf[VariableReferenceNode]
        if (isInfixFunctionCall) {
          generate(args.args.head)
          printer.printSpace()
          generate(function)
          printer.printSpace()
          generate(args.args.last)
        } else {
          generate(function)
          generate(args)
        }
      case DocumentNode(header, root) =>
        // Header directives come first, then the --- separator line, then the body expression.
        // HeaderNode ends each directive with a newline, so the separator starts on its own line.
        generate(header)
        printer.println("---")
        generate(root)
      case OpDefinitionNode(opName, parameters, returnType, op) =>
        // Starts at the current indent, and the operator name is printed right after the keyword,
        // followed by its parameter list, return type and body.
        printer.printIndent()
        printer.printSpace("%operator").print(opName)
        generate(parameters)
        printer.printSpace(":")
        generate(returnType)
        printer.printSpace("=")
        generate(op)
      case OperatorParameterNode(name, theType) =>
        printer.print(name.name)
        printer.print(": ")
        generate(theType)
      case HeaderNode(directives) =>
        directives.foreach((directive) => {
          generate(directive)
          printer.println()
        })
      case f@FunctionNode(args, body, returnType) =>
        // When every parameter is implicit, the parameter list, return type and arrow are all left
        // out, and only the body is printed. A function with no parameters is not implicit, so it
        // still prints () -> body.
        if (!isImplicitParameters(args)) {
          generate(args)
          generateTypeDeclaration(returnType)
          printer.print(" -> ")
        }
        // The body is generated one indent level deeper. This only affects the lines that the body
        // itself breaks.
        printer.indent()
        generate(body)
        printer.dedent()
      case DirectiveOption(optionName, value) =>
        // Name and value are joined by = with no spaces.
        printer.print(optionName.literalValue)
        printer.print("=")
        generate(value)
      case SchemaNode(properties) =>
        // Properties stay on one line inside braces, separated by a comma and a space.
        printer.print("{")
        properties.zipWithIndex.foreach {
          case (prop, index) =>
            if (index > 0) {
              printer.print(", ")
            }
            generate(prop)
        }
        printer.print("}")
      case VersionMajor(v) => printer.print(v)
      case VersionMinor(v) => printer.print(v)
      case x =>
        // Kinds not matched above are sent on by category, and the first matching case wins. This
        // inner match has no default case, so a node of none of these kinds raises a MatchError.
        x match {
          case eo: OpNode =>
            generateOpNode(eo)
          case dn: DirectiveNode =>
            generateDirectiveNode(dn)
          case cn: ContainerAstNode =>
            generateContainers(cn)
          case lvn: LiteralValueAstNode =>
            generateLiterals(lvn)
          case UsingVariableAssignments(assigments) =>
            // Assignments are printed as name = value inside parentheses, separated by commas.
            printer.print("(")
            assigments.zipWithIndex.foreach {
              case (assignment, index) =>
                if (index > 0) {
                  printer.print(",")
                }
                generate(assignment.name)
                printer.printSpace(" =")
                generate(assignment.value)
            }
            printer.print(")")
          case UsingNode(assignments, expr) =>
            // The keyword and its assignments come first, then the expression on a new line one
            // indent level deeper.
            printer.printSpace("using")
            generate(assignments)
            printer.indent()
            printer.println()
            printer.printIndent()
            generate(expr)
            printer.dedent()
          case t: WeaveTypeNode => generateType(t)
        }

    }
    // Closes the parenthesis opened before the match.
    if (encloseParenthesis) {
      printer.print(")")
    }
  }

  /**
   * Prints a colon and the type only when one is present, and None prints nothing. This lets
   * callers pass an optional type without checking it first.
   */
  def generateTypeDeclaration(wtype: Option[WeaveTypeNode]): Unit = {
    if (wtype.isDefined) {
      printer.printSpace(":")
      generate(wtype.get)
    }
  }

  /**
   * Prints type expressions. Nested parts go back through generate, so injected-node and
   * parenthesis handling still applies to them. The match has no default case, so an unlisted type
   * kind raises a MatchError.
   */
  def generateType(typeNode: WeaveTypeNode): Any = {
    typeNode match {
      case d: ObjectTypeNode =>
        val properties = d.properties
        printer.print(TypeLiteral.OBJECT_TYPE_NAME)
        // Parentheses appear only when there are properties, so an empty object type prints as the
        // bare type name.
        if (properties.nonEmpty) {
          printer.print("(")
        }
        properties.zipWithIndex.foreach {
          case (prop, index) =>
            if (index > 0) {
              printer.printSpace(",")
            }
            generate(prop)
        }
        if (properties.nonEmpty) {
          printer.print(")")
        }
      case d: KeyValueTypeNode =>
        printer.print("(")
        generate(d.key)
        // An optional key gets a question mark between the key and the colon.
        if (d.optional) {
          printer.printSpace("?")
        }
        printer.printSpace(":")
        generate(d.value)
        printer.print(")")
      case d: NameValueTypeNode =>
        // The name is built here from its prefix, # and local name, rather than by calling
        // generate.
        if (d.name.ns.isDefined) {
          printer.print(d.name.ns.get.prefix.name)
          printer.print("#")
        }
        printer.print(d.name.localName)
        printer.printSpace(":")
        generate(d.value)
      case d: KeyTypeNode =>
        if (d.name.ns.isDefined) {
          printer.print(d.name.ns.get.prefix.name)
          printer.print("#")
        }
        printer.print(d.name.localName)
        // The attribute block is printed only when there are attributes, so a key type with none
        // prints as just its name.
        if (d.attrs.nonEmpty) {
          printer.print(" @(")
          d.attrs.zipWithIndex.foreach {
            case (attr, index) =>
              if (index > 0) {
                printer.printSpace(",")
              }
              generate(attr)
          }
          printer.print(")")
        }
      case typeArg: TypeParameterNode =>
        printer.print(typeArg.name)
        // An upper bound, when present, is written after <:.
        if (typeArg.base.isDefined) {
          printer.print(" <: ")
          generate(typeArg.base.get)
        }
      case typeArg: FunctionParameterTypeNode =>
        if (typeArg.name.isDefined) {
          generate(typeArg.name.get)
          printer.printSpace(":")
        }
        generate(typeArg.valueType)
      case typeArg: FunctionTypeNode =>
        // Prints as argument types in parentheses, then => and the return type, e.g. (A, B) => R.
        printer.print("(")
        typeArg.args.zipWithIndex.foreach {
          case (arg, index) =>
            if (index > 0) {
              printer.printSpace(",")
            }
            generate(arg)
        }
        printer.print(")")
        printer.printSpace("=>")
        generate(typeArg.returnType)
      case typeArg: TypeTypeNode =>
        printer.print(TypeLiteral.TYPE_TYPE_NAME)
        if (typeArg.of.isDefined) {
          printer.print("(")
          generate(typeArg.of.get)
          printer.print(")")
        }
      case typeArg: ArrayTypeNode =>
        printer.print(TypeLiteral.ARRAY_TYPE_NAME)
        if (typeArg.of.isDefined) {
          printer.print("(")
          generate(typeArg.of.get)
          printer.print(")")
        }
      // No grouping is added around the two sides. Parentheses come only from an
      // EnclosedMarkAnnotation handled in generate.
      case typeArg: UnionTypeNode =>
        generate(typeArg.left)
        printer.print(" | ")
        generate(typeArg.right)
      case t: SimpleTypeNode => printer.print(t.typeId)
      case t: TypeReferenceNode => printer.print(t.variable.name)
    }
  }

  /**
   * Splits operators by arity and passes the operator id and operands on to the matching printer.
   */
  def generateOpNode(on: OpNode): Unit = {
    on match {
      case unaryOpNode: UnaryOpNode =>
        generateUnaryNode(unaryOpNode.opId, unaryOpNode.rhs)
      case binaryOpNode: BinaryOpNode =>
        generateBinaryNode(binaryOpNode.opId, binaryOpNode.lhs, binaryOpNode.rhs)
    }
  }

  /**
   * Only these two container kinds produce output, and any other container falls to the empty
   * default case and prints nothing.
   */
  def generateContainers(cn: ContainerAstNode): Unit = cn match {
    case fcp: FunctionCallParametersNode =>
      printer.print("(")
      fcp.args.zipWithIndex.foreach {
        case (arg, index) =>
          if (index > 0) {
            printer.printSpace(",")
          }
          generate(arg)
      }
      printer.print(")")
    case ps: FunctionParameters =>
      // If every parameter is implicit, nothing is printed, not even parentheses. Otherwise
      // implicit parameters are skipped one by one, and the comma check uses each parameter's
      // position in the full list.
      if (!isImplicitParameters(ps)) {
        printer.print("(")
        ps.paramList.zipWithIndex.foreach {
          case (param, index) =>
            if (!isImplicitParameter(param)) {
              if (index > 0) {
                printer.printSpace(",")
              }
              generate(param)
            }
        }
        printer.print(")")
      }
    case _ =>
  }

  /**
   * True only when the list is non-empty and every parameter is implicit, so an empty list gives
   * false and prints as ().
   */
  def isImplicitParameters(args: FunctionParameters): Boolean = {
    args.paramList.nonEmpty && args.paramList.forall(isImplicitParameter(_))
  }

  def isImplicitParameter(arg: FunctionParameter): Boolean = {
    isImplicitParameter(arg.variable)
  }

  /**
   * A name counts as implicit when it consists entirely of one or more dollar signs, so $ and $$
   * match while $x does not.
   */
  def isImplicitParameter(variable: NameIdentifier): Boolean = {
    // we need to weed out implicit (generated) inputs
    variable.name.matches("\\$+")
  }

  /**
   * Date and time kinds are wrapped in pipes, regexes in slashes and strings in quotes. Numbers,
   * booleans, URIs and trait names are printed as stored, and any other literal kind prints
   * nothing.
   */
  def generateLiterals(lvn: LiteralValueAstNode): Unit = {
    lvn match {
      case DateTimeNode(dateTime) =>
        printer.print("|").print(dateTime).print("|")
      case TimeNode(time) =>
        printer.print("|").print(time).print("|")
      case LocalDateTimeNode(localDateTime) =>
        printer.print("|").print(localDateTime).print("|")
      case UriNode(uri) =>
        printer.print(uri)
      case PeriodNode(period) =>
        printer.print("|").print(period).print("|")
      case RegexNode(regex) =>
        printer.print("/").print(regex).print("/")
      case NullNode(_) =>
        printer.print("null")
      case LocalTimeNode(localTime) =>
        printer.print("|").print(localTime).print("|")
      case NumberNode(numberStr) =>
        printer.print(numberStr)
      case TraitNode(traitName) =>
        printer.print(traitName)
      case BooleanNode(boolValue) =>
        printer.print(boolValue)
      case TimeZoneNode(timeZone) =>
        printer.print("|").print(timeZone).print("|")
      case LocalDateNode(localDate, _) =>
        printer.print("|").print(localDate).print("|")
      case strNode: StringNode =>
        // The quote character recorded by QuotedStringAnnotation is used on both sides, and a
        // double quote is used when there is none. The value is passed to print as it is.
        val quotedStringAnnotation = strNode.annotation(classOf[QuotedStringAnnotation])
        val quotes = if (quotedStringAnnotation.isDefined) quotedStringAnnotation.get.quoteChar else "\""
        printer.print(quotes)
        printer.print(strNode.value)
        printer.print(quotes)
      case _ =>
    }
  }

  /**
   * An AstDirectiveNode prints nothing. This match has no default case, so any other unlisted
   * directive kind raises a MatchError.
   */
  def generateDirectiveNode(dn: DirectiveNode): Unit = dn match {
    case am: AstDirectiveNode =>
    case fn: FunctionDirectiveNode =>
      fn.literal match {
        // A single function prints its body on a new line one indent level deeper. Each overloaded
        // variant below becomes its own function directive with the body on the same line, and a
        // newline follows each variant.
        case f: FunctionNode =>
          printer.printSpace("%function")
          generate(fn.variable)
          generate(f.params)
          generateTypeDeclaration(f.returnType)
          printer.printSpace(" =")
          printer.indent()
          printer.println()
          printer.printIndent()
          generate(f.body)
          printer.dedent()
        case f: OverloadedFunctionNode =>
          f.functions.foreach {
            case f: FunctionNode =>
              printer.printSpace("%function")
              generate(fn.variable)
              generate(f.params)
              generateTypeDeclaration(f.returnType)
              printer.printSpace(" =")
              generate(f.body)
              printer.println()
          }
      }
    case ImportDirective(moduleIdentifier, subElements, selectedAll, _) =>
      printer.printSpace("%import")
      // from clause
      subElements.elements.zipWithIndex.foreach {
        case (importedElement, index) =>
          if (index > 0) {
            printer.printSpace(",")
          }
          printer.printSpace(importedElement.elementName.name)
          if (importedElement.alias.isDefined) {
            printer.printSpace("as")
            printer.printSpace(importedElement.alias.get.name)
          }
      }
      if (subElements.elements.nonEmpty) {
        printer.printSpace("from")
      }
      // module
      printer.print(moduleIdentifier.elementName.name)
      if (moduleIdentifier.alias.isDefined) {
        printer.printSpace("as")
        printer.printSpace(moduleIdentifier.alias.get.name)
      }
    case inputDirective: InputDirective =>
      // Prints the variable, its optional type, the mime value and then any options separated by
      // commas.
      printer.printSpace("%input")
      generate(inputDirective.variable)
      generateTypeDeclaration(inputDirective.wtype)
      printer.printSpace()
      printer.printSpace(inputDirective.mime.mime)
      printer.printSpace()
      if (inputDirective.options.isDefined) {
        inputDirective.options.get.zipWithIndex.foreach {
          case (opt, index) =>
            if (index > 0) {
              printer.printSpace(",")
            }
            generate(opt)
        }
      }
    case NamespaceDirective(prefix, uri) =>
      // Prints the prefix name followed by the generated URI node.
      printer.printSpace("%namespace")
      printer.printSpace(prefix.name)
      generate(uri)
    case outputDirective: OutputDirective =>
      // Here the mime value comes before the type declaration, while an input directive puts the
      // type first, right after the variable.
      printer.printSpace("%output")
      printer.printSpace(outputDirective.mime.mime)
      generateTypeDeclaration(outputDirective.wtype)
      printer.printSpace()
      if (outputDirective.options.isDefined) {
        outputDirective.options.get.zipWithIndex.foreach {
          case (opt, index) =>
            if (index > 0) {
              printer.printSpace(",")
            }
            generate(opt)
        }
      }
    case TypeDirective(variable, typeExpression) =>
      // Prints the type name, a spaced equals sign and the type expression.
      printer.printSpace("%type")
      generate(variable)
      printer.print(" = ")
      generate(typeExpression)
    case VarDirective(nameIdentifier, expr, wtype) =>
      // Prints the name, its optional type, a spaced equals sign and the value expression.
      printer.printSpace("%var")
      generate(nameIdentifier)
      generateTypeDeclaration(wtype)
      printer.print(" = ")
      generate(expr)
    case VersionDirective(major, minor) =>
      // Major and minor are joined by a dot with no spaces, e.g. 2 and 0 give 2.0.
      printer.printSpace("%dw")
      generate(major)
      printer.print(".")
      generate(minor)
  }

  /**
   * User-defined operators, minus, not and typeOf are printed before the operand. The three
   * selector operators are printed after it as a suffix.
   */
  def generateUnaryNode(opId: UnaryOpIdentifier, rhs: AstNode): Unit = {
    opId match {
      case UserDefinedUnaryOpIdentifier(name) =>
        printer.printSpace(name)
        generate(rhs)
      case MinusOpId =>
        printer.printSpace("-")
        generate(rhs)
      case AllSchemaSelectorOpId =>
        generate(rhs)
        printer.print(".^")
      case DescendantsSelectorOpId =>
        generate(rhs)
        printer.print("..")
      case NotOpId =>
        printer.printSpace("not")
        generate(rhs)
      case TypeOfOpId =>
        printer.printSpace("typeOf")
        generate(rhs)
      case AllAttributesSelectorOpId =>
        generate(rhs)
        printer.print(".@")
    }
  }

  /**
   * Arithmetic, comparison and type operators get single spaces on both sides, while selectors
   * attach to the left operand with no spaces. No parentheses are added for precedence.
   */
  def generateBinaryNode(opId: BinaryOpIdentifier, lhs: AstNode, rhs: AstNode): Unit = {
    opId match {
      // The operator name goes between the two operands.
      case UserDefinedBinaryOpIdentifier(name) =>
        generate(lhs)
        printer.printSpace()
        printer.printSpace(name)
        generate(rhs)
      case AttributeValueSelectorOpId =>
        generate(lhs)
        printer.print(".@")
        generate(rhs)
      case MultiValueSelectorOpId =>
        generate(lhs)
        printer.print(".*")
        generate(rhs)
      case MultiAttributeValueSelectorOpId =>
        generate(lhs)
        printer.print(".*@")
        generate(rhs)
      case GreaterOrEqualThanOpId =>
        generate(lhs)
        printer.print(" >= ")
        generate(rhs)
      case AdditionOpId =>
        generate(lhs)
        printer.print(" + ")
        generate(rhs)
      case IsOpId =>
        generate(lhs)
        printer.print(" is ")
        generate(rhs)
      case SubtractionOpId =>
        generate(lhs)
        printer.print(" - ")
        generate(rhs)
      case DivisionOpId =>
        generate(lhs)
        printer.print(" / ")
        generate(rhs)
      case MultiplicationOpId =>
        generate(lhs)
        printer.print(" * ")
        generate(rhs)
      case RightShiftOpId =>
        generate(lhs)
        printer.print(" >> ")
        generate(rhs)
      case DynamicSelectorOpId =>
        generate(lhs)
        printer.print("[")
        generate(rhs)
        printer.print("]")
      case EqOpId =>
        generate(lhs)
        printer.print(" == ")
        generate(rhs)
      case NotEqOpId =>
        generate(lhs)
        printer.print(" != ")
        generate(rhs)
      case GreaterThanOpId =>
        generate(lhs)
        printer.print(" > ")
        generate(rhs)
      case SchemaValueSelectorOpId =>
        generate(lhs)
        printer.print(".^")
        generate(rhs)
      case ValueSelectorOpId =>
        generate(lhs)
        printer.print(".")
        generate(rhs)
      // The right side must be a FunctionNode, and any other node raises a ClassCastException at
      // the cast. Only the function's body is printed inside [?( )], so its parameters never
      // appear.
      case FilterSelectorOpId =>
        generate(lhs)
        printer.print("[?(")
        generate(rhs.asInstanceOf[FunctionNode].body)
        printer.print(")]")
      case SimilarOpId =>
        generate(lhs)
        printer.print(" ~= ")
        generate(rhs)
      // No text is printed between the two sides. A RangeNode on the right supplies its own
      // brackets, so a left side a and a range from 0 to 2 print as a[0..2].
      case RangeSelectorOpId =>
        generate(lhs)
        generate(rhs)
      case LessThanOpId =>
        generate(lhs)
        printer.print(" < ")
        generate(rhs)
      case LessOrEqualThanOpId =>
        generate(lhs)
        printer.print(" <= ")
        generate(rhs)
      case AsOpId =>
        generate(lhs)
        printer.print(" as ")
        generate(rhs)
    }
  }
}

/**
 * printInjectedNodes also prints the nodes the parser's phases added (implicit imports, inputs).
 */
case class CodeGeneratorSettings(printInjectedNodes: Boolean = false)

/**
 * Convenience entry point that uses the default settings, so injected nodes stay hidden.
 */
object CodeGenerator {

  /**
   * A new StringCodeWriter is created for each call, so calls share no output. The text is read
   * back only after the walk has finished.
   */
  def generate(node: AstNode): String = {
    val printer: StringCodeWriter = new StringCodeWriter
    new CodeGenerator(printer).generate(node)
    printer.codeContent
  }
}
