/*
 * Parses the header directives of a script (version, namespace, var, type, function, import,
 * output and input) into directive AST nodes, using parboiled2 rules. Most rules follow one
 * pattern: pushPosition records where the match starts, the keyword and its parts push values on
 * the value stack, one of the factory functions below folds those values into a node, and
 * injectPosition attaches the recorded position. The ~!~ operator is parboiled2's cut, so once the
 * keyword before it matches, the parser does not backtrack into another alternative. The mime and
 * optionName rules share the string builder sb, so each clears it before appending.
 */
package com.garletia.weave.grammar

import com.garletia.weave.grammar.literals.{IntegerLiteral, Literals}
import com.garletia.weave.grammar.location.PositionTracking
import com.garletia.weave.grammar.structure.{Array, Namespaces, Object}
import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.functions.FunctionNode
import com.garletia.weave.parser.ast.header.directives._
import com.garletia.weave.parser.ast.structure.StringNode
import com.garletia.weave.parser.ast.types.WeaveTypeNode
import com.garletia.weave.parser.ast.variables.NameIdentifier
import org.parboiled2.{CharPredicate, Parser, Rule1}

trait Directives extends PositionTracking with Tokens with IntegerLiteral with Namespaces with Literals with Variables with Functions with Object with Array {
  this: Parser =>

  val createMimeNode: (String) => ContentType = {
    contentType => ContentType(contentType)
  }

  val createVersionDirective: (VersionMajor, VersionMinor) => VersionDirective = {
    (major, minor) => VersionDirective(major, minor)
  }

  /**
   * Values arrive in parse order (type, content type, options) and are reordered into the
   * OutputDirective constructor's order.
   */
  val createOutputDirective: (Option[WeaveTypeNode], ContentType, Option[Seq[DirectiveOption]]) => OutputDirective = {
    (wtype, contentType, options) => OutputDirective(contentType, options, wtype)
  }

  /**
   * Parse order is name, type, content type, options, and the InputDirective constructor takes
   * them in a different order.
   */
  val createInputDirective: (NameIdentifier, Option[WeaveTypeNode], ContentType, Option[Seq[DirectiveOption]]) => InputDirective = {
    (variable, wtype, contentType, options) => InputDirective(variable, contentType, options, wtype)
  }

  val createVarDirective: (NameIdentifier, Option[WeaveTypeNode], AstNode) => VarDirective = {
    (variable, wtype, literal) => VarDirective(variable, literal, wtype)
  }

  val createTypeDirective: (NameIdentifier, AstNode) => TypeDirective = {
    (variable, t) => TypeDirective(variable, t)
  }

  val createFunctionDirective: (NameIdentifier, FunctionNode) => FunctionDirectiveNode = {
    (variable, literal) => FunctionDirectiveNode(variable, literal)
  }

  val createOptionNode: (StringNode, AstNode) => DirectiveOption = {
    (name, literal) => DirectiveOption(name, literal)
  }

  val createImportedElement: (NameIdentifier, Option[NameIdentifier]) => ImportedElement = {
    (name, alias) => ImportedElement(name, alias)
  }

  /**
   * Without a from clause the import names only the module.
   */
  val createImportDirective: (Option[Seq[ImportedElement]], ImportedElement) => ImportDirective = {
    (elements, module) => ImportDirective(module, ImportedElements(elements.getOrElse(Seq())))
  }

  val createVersionMajorNode: (String) => VersionMajor = n => VersionMajor(n)

  val createVersionMinorNode: (String) => VersionMinor = n => VersionMinor(n)

  /**
   * At least one directive is required, and each following directive must start after an end of
   * line plus optional whitespace.
   */
  def directives: Rule1[Seq[DirectiveNode]] = rule {
    oneOrMore(directive).separatedBy(eol ~ ws)
  }

  private def directive: Rule1[DirectiveNode] = rule {
    // The trailing wsnoeol leaves the newline unconsumed, so the separator in directives can match
    // it.
    directiveStart ~!~ (versionDirective | namespaceDirective | varDirective | typeDirective | functionDirective | importDirective | outputDirective | inputDirective) ~ wsnoeol
  }

  def versionMajor: Rule1[VersionMajor] = rule {
    // Captures the digits as text, so "%dw 2.0" yields VersionMajor("2"); atomic makes a failure
    // here report as one token.
    atomic(pushPosition ~ capture(integer) ~> createVersionMajorNode ~ injectPosition)
  }

  def versionMinor: Rule1[VersionMinor] = rule {
    atomic(pushPosition ~ capture(integer) ~> createVersionMinorNode ~ injectPosition)
  }

  def versionDirective: Rule1[VersionDirective] = namedRule("%dw") {
    // Tracing "%dw 2.0": major "2", then '.', then minor "0" gives
    // VersionDirective(VersionMajor("2"), VersionMinor("0")).
    pushPosition ~ (versionDirectiveName ~!~ fws) ~ (versionMajor ~!~ '.' ~!~ versionMinor) ~> createVersionDirective ~ injectPosition
  }

  def outputDirective: Rule1[OutputDirective] = namedRule("%output") {
    // The optional type follows the keyword after a field separator, and the content type needs
    // whitespace before it; options come last, for example "indent=false".
    pushPosition ~ (outputDirectiveName ~!~ optional(ws ~ objFieldSep ~ typeExpression)) ~ fws ~ contentType ~ optional(fws ~ options) ~> createOutputDirective ~ injectPosition
  }

  def typeDirective: Rule1[TypeDirective] = namedRule("%type") {
    pushPosition ~ (typeDirectiveName ~!~ fws ~ typeDeclaration ~ ws ~ assignment ~!~ ws) ~ typeExpression ~> createTypeDirective ~ injectPosition
  }

  def inputDirective: Rule1[InputDirective] = namedRule("%input") {
    pushPosition ~ (inputDirectiveName ~!~ fws) ~ variableDeclaration ~ optional(ws ~ objFieldSep ~ typeExpression) ~ fws ~ contentType ~ optional(fws ~ options) ~> createInputDirective ~ injectPosition
  }

  def varDirective: Rule1[VarDirective] = namedRule("%var") {
    // The type annotation is optional, and any expression may follow the assignment, unlike an
    // option, which takes only a literal.
    pushPosition ~ (varDirectiveName ~!~ fws ~ variableDeclaration ~ ws ~ optional(objFieldSep ~ typeExpression) ~ ws ~ assignment ~!~ ws) ~ expr ~> createVarDirective ~ injectPosition
  }

  def functionDirective: Rule1[FunctionDirectiveNode] = namedRule("%function") {
    pushPosition ~ (functionDirectiveName ~!~ fws ~ variableDeclaration ~!~ ws) ~ functionLiteral ~> createFunctionDirective ~ injectPosition
  }

  /**
   * %import module, %import * from module or %import a, b as c from module; a module path is
   * written a::b::c.
   */
  def importDirective: Rule1[ImportDirective] = namedRule("%import") {
    // Without the element list and the from keyword, only the module path is parsed; "%import a, b
    // as c from x::y" gives two elements, the second aliased to c.
    pushPosition ~ (importDirectiveName ~!~ fws) ~ optional(oneOrMore(importedElement).separatedBy(commaSep) ~ fws ~ fromKeyword ~ fws) ~ importedModule ~> createImportDirective ~ injectPosition
  }

  private def importedElement: Rule1[ImportedElement] = rule {
    pushPosition ~ (allElements | namedVariable) ~ optional(fws ~ asKeyword ~ namedVariable) ~> createImportedElement ~ injectPosition
  }

  private def allElements: Rule1[NameIdentifier] = rule {
    // A star becomes the name "*", so it can be aliased and stored like any named element.
    pushPosition ~ star ~ push(NameIdentifier("*")) ~ injectPosition
  }

  private def importedModule: Rule1[ImportedElement] = rule {
    pushPosition ~ modulePath ~> ((path: NameIdentifier) => ImportedElement(path)) ~ injectPosition
  }

  private def modulePath: Rule1[NameIdentifier] = rule {
    // The segments are joined with NameIdentifier.SEPARATOR, so "a::b::c" is parsed as Seq("a",
    // "b", "c") and then merged into one NameIdentifier.
    pushPosition ~ oneOrMore(nameIdentifier).separatedBy("::") ~> ((path: Seq[String]) => NameIdentifier(path.mkString(NameIdentifier.SEPARATOR))) ~ injectPosition
  }

  def options: Rule1[Seq[DirectiveOption]] = rule {
    oneOrMore(option).separatedBy(commaSep)
  }

  def option: Rule1[DirectiveOption] = rule {
    // Tracing "indent = false": the name "indent" becomes a StringNode, and the literal false is
    // the value.
    pushPosition ~ (optionName ~!~ ws ~ assignment ~ ws ~!~ literal) ~> createOptionNode ~ injectPosition
  }

  def optionName: Rule1[StringNode] = rule {
    // The name must start with an alphanumeric character, and it stops at the first character that
    // is not one, such as '=' or a space.
    pushPosition ~ atomic(clearSB() ~ CharPredicate.AlphaNum ~ appendSB() ~ zeroOrMore(CharPredicate.AlphaNum ~ appendSB()) ~ push(sb.toString.trim)) ~> createStringNode ~ injectPosition
  }

  private def contentType: Rule1[ContentType] = rule {
    pushPosition ~ mime ~> createMimeNode ~ injectPosition
  }

  private def mime: Rule1[String] = rule {
    // Accepts "json", "text/plain" or "application/x-ndjson": words of letters and digits, one
    // optional slash, then '-' or '+' joins; any other character, such as a dot, ends the match.
    atomic(clearSB() ~ oneOrMore(CharPredicate.AlphaNum ~ appendSB()) ~
      optional('/' ~ appendSB() ~ oneOrMore(CharPredicate.AlphaNum ~ appendSB()) ~
        zeroOrMore(anyOf("-+") ~ appendSB() ~ oneOrMore(CharPredicate.AlphaNum ~ appendSB())))
      ~ push(sb.toString.trim))
  }
}
