/*
 * Builds the expression grammar as a ladder of parboiled2 rules, one per precedence level. The
 * levels run from when/unless, through match, replace, default and user-defined binary operators,
 * then or, and, equality, relational, additive and multiplicative operators and as-coercion, down
 * to unary forms and plain values. Each level parses its tighter-binding operand, then zero or
 * more operator suffixes. A suffix rule pushes a start position, parses the right operand, and
 * runs a create function that pops the left node already on the value stack, so a chain builds a
 * left-nested tree. User-defined operator names are accepted only when weaveSdk reports them as
 * defined.
 */
package com.garletia.weave.grammar

import com.garletia.weave.grammar.literals.Literals
import com.garletia.weave.grammar.location.PositionTracking
import com.garletia.weave.parser.ast.logical.{OrNode, AndNode}
import com.garletia.weave.parser.ast.operators._
import com.garletia.weave.parser.ast.patterns.{PatternExpressionsNode, PatternMatcherNode}
import com.garletia.weave.parser.ast.{functions, UndefinedExpressionNode, AstNode, conditional}
import com.garletia.weave.parser.ast.conditional.{DefaultNode, WhenNode, UnlessNode}
import com.garletia.weave.parser.ast.functions._
import com.garletia.weave.parser.annotation.EnclosedMarkAnnotation
import com.garletia.weave.parser.location.{ParserPosition, Position}
import org.parboiled2._

import shapeless._

/**
 * Mixes the token, literal, function, value, pattern and identifier grammars into one set of
 * rules, which refer to each other freely across these traits.
 */
trait Expressions extends PositionTracking with Tokens with Literals with Functions with Values with Patterns with Identifiers {
  // The self-type means this trait can only be mixed into a parboiled2 Parser, which supplies the
  // rule macros and the valueStack read by the operator tests.
  this: Parser =>

  /**
   * Top-level entry point. An optional trailing when/unless wraps the whole high-level expression,
   * and that conditional's otherwise branch is again an expr, so conditionals nest to the right.
   */
  override def expr: Rule[HNil, AstNode :: HNil] = rule {
    highLevelExpr ~ (fws ~ (whenSubExpr | unlessSubExpr)).?
  }

  def undefinedExpression = namedRule("???") {
    // atomic makes a failed match of the three-character token report as a single unit rather than
    // character by character.
    pushPosition ~ atomic("???") ~ push(createUndefinedExpression()) ~ injectPosition
  }

  override def enclosedExpr: Rule1[AstNode] = rule {
    // Returns the same inner node with an EnclosedMarkAnnotation added, so the parentheses leave
    // no wrapper node in the tree.
    parenStart ~ expr ~ parenEnd ~> markEnclosedNode
  }

  /**
   * For `a when c otherwise b`, the stack holds a and then the start position before c and b are
   * parsed, giving createWhenNode(a, pos, c, b).
   */
  def whenSubExpr = namedRule("when") {
    pushPosition ~ (
      whenKeyword ~!~ highLevelExpr ~!~ otherwiseSubExpr
    ) ~> createWhenNode ~ injectPosition
  }

  def unlessSubExpr = namedRule("unless") {
    pushPosition ~ (
      unlessKeyword ~!~ highLevelExpr ~!~ otherwiseSubExpr
      ) ~> createUnlessNode ~ injectPosition
  }

  def otherwiseSubExpr = namedRule("otherwise") {
    // The otherwise clause is required after both when and unless, and its body is a full expr.
    fws ~!~ otherwiseKeyword ~!~ expr
  }

  /**
   * These suffixes bind more loosely than or, and they may be mixed in any order. For example, `a
   * default b match c` first builds Default(a, b), then a match node over that result.
   */
  def highLevelExpr = rule {
    booleanOrExpr ~ (fws ~ oneOrMore(replaceGroupSubExpr | matchGroupsSubExpr | defaultSubExpr | binaryOperator).separatedBy(fws)).?
  }

  def binaryOperator = namedRule("binaryOp") {
    // operatorName pushes the candidate name, and the test then rejects names that are not
    // registered binary operators, so this alternative fails quietly before the cut. The right
    // operand can be a closure operator or an or-level expression.
    pushPosition ~ (operatorName ~ testBinaryOperator ~ fws ~!~ (clojureOperator | booleanOrExpr)) ~> createBinaryNode ~ injectPosition
  }

  def testBinaryOperator = rule {
    // Reads the name just pushed by operatorName without popping it, because createBinaryNode
    // still needs it.
    test(weaveSdk.isBinaryOpDefined(valueStack.peek.toString))
  }

  def matchGroupsSubExpr = namedRule("match") {
    // Pattern syntax is tried first. If it fails, any expression is taken as the right side and a
    // plain binary MatchOpId node is built instead of a PatternMatcherNode.
    pushPosition ~ (matchKeyword ~!~ (patterns ~> createPatternsMatchNode | expr ~> createMatchNode)) ~ injectPosition
  }

  def replaceGroupSubExpr = namedRule("replace") {
    // The right side of replace is a full expr, and the following with clause must push a
    // FunctionNode, which becomes the third operand of the ternary node.
    pushPosition ~ (replaceKeyword ~!~ expr) ~ withGroupSubExpr ~> createReplaceNode ~ injectPosition
  }

  def withGroupSubExpr = namedRule("with") {
    fws ~ withKeyword ~ (clojureOperator | clojureAnonymous)
  }

  def booleanAndExpr = rule {
    // Stack trace for `a and b and c`: a is pushed, the first andSubExpr pops it and pushes And(a,
    // b), and the second pops that and pushes And(And(a, b), c).
    equalityExpr ~ (fws ~ oneOrMore(andSubExpr).separatedBy(fws)).?
  }

  def andSubExpr = namedRule("and") {
    pushPosition ~ (andKeyword ~!~ equalityExpr) ~> createAndNode ~ injectPosition
  }

  /**
   * The rule name "Weave Expression" is what parse errors report when no expression can be found
   * at this point.
   */
  override def booleanOrExpr = namedRule("Weave Expression") {
    booleanAndExpr ~ (fws ~ oneOrMore(orSubExpr).separatedBy(fws)).?
  }

  def orSubExpr = namedRule("or") {
    pushPosition ~ (orKeyword ~!~ booleanAndExpr) ~> createOrNode ~ injectPosition
  }

  def negatedExpr = namedRule("not") {
    // The operand is a whole or-level expression, so `not a and b` negates `a and b`, not only a.
    pushPosition ~ (notKeyword ~!~ booleanOrExpr) ~> createNotNode ~ injectPosition
  }

  def equalityExpr = rule {
    // Equality, relational, additive and multiplicative chains are separated by ws, whereas the
    // or, and and high-level chains use fws.
    relationalExpr ~ (ws ~ oneOrMore(equalSubExpr | notEqualSubExpr | similarSubExpr).separatedBy(ws)).?
  }

  def relationalExpr = rule {
    additiveExpr ~ (ws ~ oneOrMore(lessOrEqualThanSubExpr | greaterOrEqualThanSubExpr | greaterThanSubExpr | lessThanSubExpr | isSubExpr).separatedBy(ws)).?
  }

  def isSubExpr = namedRule("is") {
    // The right side of is must be a trait literal or a type expression, not an arbitrary value.
    pushPosition ~ (isKeyword ~!~ (traitLiteral | typeExpression)) ~> createIsNode ~ injectPosition
  }

  def equalSubExpr = namedRule("==") {
    pushPosition ~ (equals ~!~ relationalExpr) ~> createEqNode ~ injectPosition
  }

  def similarSubExpr = namedRule("~=") {
    pushPosition ~ (similar ~!~ relationalExpr) ~> createSimilarNode ~ injectPosition
  }

  def notEqualSubExpr = namedRule("!=") {
    pushPosition ~ (notEquals ~!~ relationalExpr) ~> createNotEqNode ~ injectPosition
  }

  def greaterThanSubExpr = namedRule(">") {
    pushPosition ~ (greaterThan ~!~ additiveExpr) ~> createGreaterThanNode ~ injectPosition
  }

  def lessThanSubExpr = namedRule("<") {
    pushPosition ~ (lessThan ~!~ additiveExpr) ~> createLessThanNode ~ injectPosition
  }

  def lessOrEqualThanSubExpr = namedRule("<=") {
    pushPosition ~ (lessOrEqualThan ~!~ additiveExpr) ~> createLessOrEqualThanNode ~ injectPosition
  }

  def greaterOrEqualThanSubExpr = namedRule(">=") {
    pushPosition ~ (greaterOrEqualThan ~!~ additiveExpr) ~> createGreaterOrEqualThanNode ~ injectPosition
  }

  def plusSubExpr = namedRule("+") {
    pushPosition ~ (plus ~!~ multiplicativeExpr) ~> createAdditionNode ~ injectPosition
  }

  def minusSubExpr = namedRule("-") {
    pushPosition ~ (minus ~!~ multiplicativeExpr) ~> createSubtractionNode ~ injectPosition
  }

  def rightShiftSubExpr = namedRule(">>") {
    pushPosition ~ (rightShift ~!~ multiplicativeExpr) ~> createRightShiftNode ~ injectPosition
  }

  def additiveExpr = rule {
    multiplicativeExpr ~ (ws ~ oneOrMore(plusSubExpr | minusSubExpr | rightShiftSubExpr).separatedBy(ws)).?
  }

  def multiplicationSubExpr = namedRule("*") {
    pushPosition ~ (multiply ~!~ coerceExpr) ~> createMultiplicationNode ~ injectPosition
  }

  def divisionSubExpr = namedRule("/") {
    pushPosition ~ (divide ~!~ coerceExpr) ~> createDivisionNode ~ injectPosition
  }

  def multiplicativeExpr = rule {
    coerceExpr ~ (ws ~ oneOrMore(multiplicationSubExpr | divisionSubExpr).separatedBy(ws)).?
  }

  def unaryMinusExpr = rule {
    // The !number guard leaves `-5` to number parsing, so only non-numeric operands become
    // MinusOpId nodes. quiet keeps this rule out of expected-input error messages.
    quiet(pushPosition ~ minus ~ !number ~ booleanOrExpr ~> createMinusNode ~ injectPosition)
  }

  def asSubExpr = namedRule("as") {
    pushPosition ~ (asKeyword ~!~ (typeExpression | enclosedExpr)) ~> createAsNode ~ injectPosition
  }

  def defaultSubExpr = namedRule("default") {
    pushPosition ~ (defaultKeyword ~!~ booleanOrExpr) ~> createDefaultNode ~ injectPosition
  }

  def typeOfExpr = namedRule("typeOf") {
    pushPosition ~ (typeOfKeyword ~!~ booleanOrExpr) ~> createTypeOfNode ~ injectPosition
  }

  def usingExpr = namedRule("using") {
    // The sequence is `using (` followed by one or more comma-separated variable assignments, then
    // `)`, whitespace and the body expression.
    pushPosition ~ (usingKeyword ~!~ parenStart) ~ oneOrMore(variableAssignment).separatedBy(commaSep) ~ parenEnd ~ ws ~ expr ~> createUsingNode ~ injectPosition
  }

  /**
    * As and type coercion has more precedence than and operator.
    */
  def coerceExpr = rule {
    // `a * b as T` parses as Multiply(a, As(b, T)), because the as suffix is applied inside each
    // multiplicative operand.
    unaryExpr ~ (ws ~ oneOrMore(asSubExpr).separatedBy(ws)).?
  }

  def unaryExpr = rule {
    // Alternatives are tried in this order. Keyword and sign forms come before unaryOperator and
    // value, so these forms are matched before a general value or operator name is tried.
    undefinedExpression | unaryMinusExpr | negatedExpr | typeOfExpr | usingExpr | unaryOperator | value
  }

  def unaryOperator = namedRule("Unary Operator") {
    // Unlike binary suffixes, there is no left operand here, so the node's position comes from the
    // start position pushed by pushPosition.
    pushPosition ~ (operatorName ~ testUnaryOperator ~ fws ~!~ booleanOrExpr) ~> createUnaryNode ~ injectPosition
  }

  def testUnaryOperator = rule {
    test(weaveSdk.isUnaryOpDefined(valueStack.peek.toString))
  }


  /**
   * The binary create functions share one shape: they receive the left node, the pushed start
   * position and the right node, ignore the start position, and return the left operand's start
   * followed by the node. As a result, the node's location begins where its left operand begins,
   * not where the operator keyword begins.
   */
  val createMatchNode = (lhs: AstNode, startPos: ParserPosition, rhs: AstNode) => {
    val position: Position = lhs.location.startPosition
    val node: BinaryOpNode = BinaryOpNode(MatchOpId, lhs, rhs)
    position :: node :: HNil
  }
  val createPatternsMatchNode = (lhs: AstNode, startPos: ParserPosition, rhs: PatternExpressionsNode) => {
    val position: Position = lhs.location.startPosition
    val node: PatternMatcherNode = PatternMatcherNode(lhs, rhs)
    position :: node :: HNil
  }
  /**
   * withFun is the FunctionNode pushed by withGroupSubExpr, which runs after the pushed position
   * and the replaced expression.
   */
  val createReplaceNode = (lhs: AstNode, startPos: ParserPosition, rhs: AstNode, withFun: FunctionNode) => {
    val position: Position = lhs.location.startPosition
    val node: TernaryOpNode = TernaryOpNode(ReplaceOpId, lhs, rhs, withFun)
    position :: node :: HNil
  }
  val createAndNode = (lhs: AstNode, startPos: ParserPosition, rhs: AstNode) => {
    val position: Position = lhs.location.startPosition
    val node: AndNode = AndNode(lhs, rhs)
    position :: node :: HNil
  }
  val createOrNode = (lhs: AstNode, startPos: ParserPosition, rhs: AstNode) => {
    val position: Position = lhs.location.startPosition
    val node: OrNode = OrNode(lhs, rhs)
    position :: node :: HNil
  }
  val createEqNode = (lhs: AstNode, startPos: ParserPosition, rhs: AstNode) => {
    val position: Position = lhs.location.startPosition
    val node: BinaryOpNode = BinaryOpNode(EqOpId, lhs, rhs)
    position :: node :: HNil
  }
  val createSimilarNode = (lhs: AstNode, startPos: ParserPosition, rhs: AstNode) => {
    val position: Position = lhs.location.startPosition
    val node: BinaryOpNode = BinaryOpNode(SimilarOpId, lhs, rhs)
    position :: node :: HNil
  }
  val createIsNode = (lhs: AstNode, startPos: ParserPosition, rhs: AstNode) => {
    val position: Position = lhs.location.startPosition
    val node: BinaryOpNode = BinaryOpNode(IsOpId, lhs, rhs)
    position :: node :: HNil
  }
  /**
   * Returns only the node. The ParserPosition pushed by pushPosition stays below it on the stack,
   * and that start position is what reaches injectPosition. createMinusNode and createTypeOfNode
   * work the same way.
   */
  val createNotNode = (expr: AstNode) => UnaryOpNode(NotOpId, expr)
  val createNotEqNode = (lhs: AstNode, startPos: ParserPosition, rhs: AstNode) => {

    val position: Position = lhs.location.startPosition
    val node: BinaryOpNode = BinaryOpNode(NotEqOpId, lhs, rhs)
    position :: node :: HNil
  }
  val createGreaterThanNode = (lhs: AstNode, startPos: ParserPosition, rhs: AstNode) => {

    val position: Position = lhs.location.startPosition
    val node: BinaryOpNode = BinaryOpNode(GreaterThanOpId, lhs, rhs)
    position :: node :: HNil
  }
  val createLessThanNode = (lhs: AstNode, startPos: ParserPosition, rhs: AstNode) => {

    val position: Position = lhs.location.startPosition
    val node: BinaryOpNode = BinaryOpNode(LessThanOpId, lhs, rhs)
    position :: node :: HNil
  }
  val createLessOrEqualThanNode = (lhs: AstNode, startPos: ParserPosition, rhs: AstNode) => {

    val position: Position = lhs.location.startPosition
    val node: BinaryOpNode = BinaryOpNode(LessOrEqualThanOpId, lhs, rhs)
    position :: node :: HNil
  }
  val createGreaterOrEqualThanNode = (lhs: AstNode, startPos: ParserPosition, rhs: AstNode) => {

    val position: Position = lhs.location.startPosition
    val node: BinaryOpNode = BinaryOpNode(GreaterOrEqualThanOpId, lhs, rhs)
    position :: node :: HNil
  }
  val createAdditionNode = (lhs: AstNode, startPos: ParserPosition, rhs: AstNode) => {

    val position: Position = lhs.location.startPosition
    val node: BinaryOpNode = BinaryOpNode(AdditionOpId, lhs, rhs)
    position :: node :: HNil
  }
  val createSubtractionNode = (lhs: AstNode, startPos: ParserPosition, rhs: AstNode) => {

    val position: Position = lhs.location.startPosition
    val node: BinaryOpNode = BinaryOpNode(SubtractionOpId, lhs, rhs)
    position :: node :: HNil
  }
  val createRightShiftNode = (lhs: AstNode, startPos: ParserPosition, rhs: AstNode) => {

    val position: Position = lhs.location.startPosition
    val node: BinaryOpNode = BinaryOpNode(RightShiftOpId, lhs, rhs)
    position :: node :: HNil
  }
  val createDivisionNode = (lhs: AstNode, startPos: ParserPosition, rhs: AstNode) => {

    val position: Position = lhs.location.startPosition
    val node: BinaryOpNode = BinaryOpNode(DivisionOpId, lhs, rhs)
    position :: node :: HNil
  }
  val createMultiplicationNode = (lhs: AstNode, startPos: ParserPosition, rhs: AstNode) => {

    val position: Position = lhs.location.startPosition
    val node: BinaryOpNode = BinaryOpNode(MultiplicationOpId, lhs, rhs)
    position :: node :: HNil
  }
  val createAsNode = (lhs: AstNode, startPos: ParserPosition, rhs: AstNode) => {

    val position: Position = lhs.location.startPosition
    val node: BinaryOpNode = BinaryOpNode(AsOpId, lhs, rhs)
    position :: node :: HNil
  }
  val createDefaultNode = (lhs: AstNode, startPos: ParserPosition, rhs: AstNode) => {

    val position: Position = lhs.location.startPosition
    val node: DefaultNode = DefaultNode(lhs, rhs)
    position :: node :: HNil
  }
  /**
   * Argument order follows the stack: the guarded expression, the start position, the condition
   * and then the otherwise branch.
   */
  val createUnlessNode = (expr: AstNode, startPos: ParserPosition, condition: AstNode, otherwise: AstNode) => {
    val position: Position = expr.location.startPosition
    val node: UnlessNode = conditional.UnlessNode(expr, condition, otherwise)
    position :: node :: HNil
  }
  val createWhenNode = (expr: AstNode, startPos: ParserPosition, condition: AstNode, otherwise: AstNode) => {
    val position: Position = expr.location.startPosition
    val node: WhenNode = conditional.WhenNode(expr, condition, otherwise)
    position :: node :: HNil
  }
  /**
   * opName is the operator text that operatorName pushed and testBinaryOperator checked. It is
   * stored as a user-defined operator id rather than mapped to a built-in one.
   */
  val createBinaryNode = (left: AstNode, startPos: ParserPosition, opName: String, right: AstNode) => {

    val position: Position = left.location.startPosition
    val node: BinaryOpNode = BinaryOpNode(UserDefinedBinaryOpIdentifier(opName), left, right)
    position :: node :: HNil
  }
  val createMinusNode = (expr: AstNode) => UnaryOpNode(MinusOpId, expr)
  /**
   * Each parsed variable's value is read from defaultValue with get, so every assignment must
   * carry a value, or get throws NoSuchElementException.
   */
  val createUsingNode = (vars: Seq[FunctionParameter], expr: AstNode) => functions.UsingNode(UsingVariableAssignments(vars.map(v => UsingVariableAssignment(v.variable, v.defaultValue.get))), expr)
  val createTypeOfNode = (expr: AstNode) => UnaryOpNode(TypeOfOpId, expr)
  val createUnaryNode = (startPos: ParserPosition, opName: String, right: AstNode) => {

    val position: ParserPosition = startPos
    val node: UnaryOpNode = UnaryOpNode(UserDefinedUnaryOpIdentifier(opName), right)
    position :: node :: HNil
  }

  /**
   * Takes no arguments, so nothing is popped and only the new node is pushed above the start
   * position.
   */
  val createUndefinedExpression = () => UndefinedExpressionNode()

  val markEnclosedNode = (node: AstNode) => {node.annotate(new EnclosedMarkAnnotation()) ;node}

  /**
   * This is the operator registry that testBinaryOperator and testUnaryOperator consult during
   * parsing. The concrete parser must supply it.
   */
  def weaveSdk(): com.garletia.weave.sdk.WeaveSdk

}
