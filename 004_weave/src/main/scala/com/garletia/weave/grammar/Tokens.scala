/*
 * Defines the grammar's punctuation, operator, directive and keyword tokens as parboiled2 rules.
 * Most tokens are wrapped in namedRule, which gives the label shown in parse-error messages, and
 * in atomic, so a failed match is reported against the whole token rather than a single character.
 * Whitespace handling differs by token: some match the bare text, while others also consume ws or
 * fws from WhiteSpaceHandling before, after or around it.
 */
package com.garletia.weave.grammar

import org.parboiled2._

trait Tokens extends WhiteSpaceHandling {
  // The self-type means these rules can only be mixed into a parboiled2 Parser, which the rule
  // macros need for their input and cursor.
  this: Parser =>

  def dot: Rule0 = namedRule(".") {
    // Consumes no whitespace, so any spacing around a selector is left to the calling rule.
    atomic('.')
  }

  /**
   * Opening tokens consume whitespace after them and closing tokens consume whitespace before
   * them, so the rule for the enclosed content starts and ends on non-space input.
   */
  def squareBracketOpen: Rule0 = rule {
    '[' ~ ws
  }

  def squareBracketEnd: Rule0 = rule {
    ws ~ ']'
  }

  def commaSep: Rule0 = namedRule(",") {
    ws ~ ',' ~ ws
  }

  def attributesStart: Rule0 = rule {
    "@(" ~ ws
  }

  def attributesEnd: Rule0 = rule {
    ws ~ ')'
  }

  def metadataStart: Rule0 = rule {
    "^(" ~ ws
  }

  def metadataEnd: Rule0 = rule {
    ws ~ ')'
  }

  def curlyBracketsStart: Rule0 = namedRule("{") {
    '{' ~ ws
  }

  def curlyBracketsEnd: Rule0 = namedRule("}") {
    ws ~ '}'
  }

  def objFieldSep: Rule0 = namedRule(":") {
    ':' ~ ws
  }

  def dollar: Rule0 = namedRule("$") {
    atomic('$')
  }

  def variableAsngStart: Rule0 = namedRule("&") {
    atomic('&')
  }

  def parenStart: Rule0 = rule {
    '(' ~ ws
  }

  def parenEnd: Rule0 = rule {
    ws ~ ')'
  }

  def regexStart: Rule0 = namedRule("/") {
    atomic('/')
  }

  def regexEnd: Rule0 = namedRule("/") {
    atomic('/')
  }

  //Unary

  def questionMark: Rule0 = namedRule("?") {
    atomic('?')
  }

  def exclamationMark: Rule0 = namedRule("!") {
    atomic('!')
  }

  // binary

  def star: Rule0 = namedRule("*") {
    atomic('*')
  }

  def assignment: Rule0 = namedRule("=") {
    // The negative lookahead stops a lone '=' from taking the first character of "==". For "a ==
    // b" this rule fails, and equals matches instead.
    atomic('=' ~ !'=')
  }

  def lambdaMark: Rule0 = namedRule("->") {
    // Consumes whitespace on both sides, unlike most binary operators here, which only consume
    // trailing whitespace.
    atomic(ws ~ "->" ~ ws)
  }

  def caseKeyword: Rule0 = namedRule("->") {
    atomic(ws ~ "case" ~ ws)
  }

  def isKeyword: Rule0 = namedRule("is") {
    atomic("is" ~ fws)
  }

  def equals: Rule0 = namedRule("==") {
    atomic("==" ~ ws)
  }

  def similar: Rule0 = namedRule("~=") {
    atomic("~=" ~ ws)
  }

  def notEquals: Rule0 = namedRule("!=") {
    atomic("!=" ~ ws)
  }

  def lessThan: Rule0 = namedRule("<") {
    // Fails when '<' is followed by '<' or '=', which leaves "<<" to leftShift and "<=" to
    // lessOrEqualThan.
    atomic('<' ~ !anyOf("<=") ~ ws)
  }

  def greaterThan: Rule0 = namedRule(">") {
    // Fails when '>' is followed by '<' or '=', which leaves ">=" to greaterOrEqualThan.
    atomic('>' ~ !anyOf("<=") ~ ws)
  }

  def plus: Rule0 = namedRule("+") {
    // Fails on "++", which leaves that text to append.
    atomic('+' ~ !'+' ~ ws)
  }

  def append: Rule0 = namedRule("++") {
    atomic("++" ~ ws)
  }

  def minus: Rule0 = namedRule("-") {
    // anyOf("->") rejects a following '-' or '>', so "--" is left to remove and "->" to
    // lambdaMark.
    atomic('-' ~ !anyOf("->") ~ ws)
  }

  def pipe: Rule0 = namedRule("|") {
    atomic(ws ~ "|" ~ ws)
  }

  def remove: Rule0 = namedRule("--") {
    // Requires no third '-', so the "---" header separator is never read as a removal operator
    // followed by '-'.
    atomic("--" ~ !'-' ~ ws)
  }

  def rightShift: Rule0 = namedRule(">>") {
    atomic(">>" ~ ws)
  }

  def leftShift: Rule0 = namedRule("<<") {
    atomic("<<" ~ ws)
  }

  def multiply: Rule0 = namedRule("*") {
    atomic('*' ~ ws)
  }

  def divide: Rule0 = namedRule("/") {
    atomic('/' ~ ws)
  }

  def directiveStart: Rule0 = namedRule("%") {
    atomic('%')
  }

  def versionDirectiveName: Rule0 = namedRule("dw") {
    // Directive names consume no whitespace; the directive rules that use them must handle the
    // spacing themselves.
    atomic("dw")
  }

  def namespaceDirectiveName: Rule0 = namedRule("namespace") {
    atomic("namespace")
  }

  def outputDirectiveName: Rule0 = namedRule("output") {
    atomic("output")
  }

  def typeDirectiveName: Rule0 = namedRule("type") {
    atomic("type")
  }

  def astDirectiveName: Rule0 = namedRule("ast") {
    atomic("ast")
  }

  def inputDirectiveName: Rule0 = namedRule("input") {
    atomic("input")
  }

  def varDirectiveName: Rule0 = namedRule("var") {
    atomic("var")
  }

  def functionDirectiveName: Rule0 = namedRule("function") {
    atomic("function")
  }

  def importDirectiveName: Rule0 = namedRule("import") {
    atomic("import")
  }

  def fromKeyword: Rule0 = namedRule("from") {
    atomic("from")
  }

  def headerSeparator: Rule0 = namedRule("---") {
    atomic("---")
  }

  def lessOrEqualThan: Rule0 = namedRule("<=") {
    atomic("<=" ~ ws)
  }

  def greaterOrEqualThan: Rule0 = namedRule(">=") {
    atomic(">=" ~ ws)
  }

  def nullKeyword: Rule0 = namedRule("null") {
    atomic("null")
  }

  def trueKeyword: Rule0 = namedRule("true") {
    atomic("true")
  }

  def falseKeyword: Rule0 = namedRule("false") {
    atomic("false")
  }

  def whenKeyword: Rule0 = namedRule("when") {
    // Word keywords end with fws, but usingKeyword ends with ws.
    atomic("when" ~ fws)
  }

  def unlessKeyword: Rule0 = namedRule("unless") {
    atomic("unless" ~ fws)
  }

  def otherwiseKeyword: Rule0 = namedRule("otherwise") {
    atomic("otherwise" ~ fws)
  }

  def asKeyword: Rule0 = namedRule("as") {
    atomic("as" ~ fws)
  }

  def defaultKeyword: Rule0 = namedRule("default") {
    atomic("default" ~ fws)
  }

  def andKeyword: Rule0 = namedRule("and") {
    atomic("and" ~ fws)
  }

  def orKeyword: Rule0 = namedRule("or") {
    atomic("or" ~ fws)
  }

  def notKeyword: Rule0 = namedRule("not") {
    atomic("not" ~ fws)
  }

  def matchKeyword: Rule0 = namedRule("match") {
    atomic("match" ~ fws)
  }

  def usingKeyword: Rule0 = namedRule("using") {
    atomic("using" ~ ws)
  }

  def replaceKeyword: Rule0 = namedRule("replace") {
    atomic("replace" ~ fws)
  }

  def withKeyword: Rule0 = namedRule("with") {
    atomic("with" ~ fws)
  }

  def typeOfKeyword: Rule0 = namedRule("typeOf") {
    atomic("typeOf" ~ fws)
  }

  def moduleKeyword: Rule0 = namedRule("module") {
    atomic("module" ~ fws)
  }

  def extensionKeyword: Rule0 = namedRule("extension") {
    atomic("extension" ~ fws)
  }

  def opKeyword: Rule0 = namedRule("op") {
    // Matches the full word "operator", while error messages show it as "op".
    atomic("operator" ~ fws)
  }

  def baseTypeKeyword: Rule0 = namedRule("baseType") {
    atomic(ws ~ "<:" ~ ws)
  }

  def prefixSeparatorKeyword: Rule0 = namedRule("prefixSeparator") {
    atomic(ws ~ '#' ~ ws)
  }
}
