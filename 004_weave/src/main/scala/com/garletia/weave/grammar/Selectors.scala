/*
 * Builds selector expressions such as .book, [1], ['CA'], ..name, @attr and [?(fn)] as parboiled2
 * rules that pop the node being selected from the value stack and push a new node wrapping it.
 * Each step in a chain wraps the previous result, so a.b[0] becomes a dynamic selector over a
 * value selector over a. Most rules call pushPosition first, build the node in an action, and
 * finish with injectPosition. Dispatch on cursorChar picks an alternative before anything is
 * consumed. A trailing '!', '?' or neither then decides the outer wrapping.
 */
package com.garletia.weave.grammar

import com.garletia.weave.grammar.literals.{BaseExpression, Literals}
import com.garletia.weave.grammar.location.PositionTracking
import com.garletia.weave.grammar.structure.Attributes
import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.functions.FunctionNode
import com.garletia.weave.parser.ast.operators._
import com.garletia.weave.parser.ast.selectors.{ExistsSelectorNode, NullSafeNode}
import com.garletia.weave.parser.ast.structure.NameNode
import com.garletia.weave.parser.location.ParserPosition
import org.parboiled2.{Rule, Rule1}
import shapeless.{::, HNil}

trait Selectors extends PositionTracking with Tokens with Functions with Literals with Attributes with BaseExpression {
  this: org.parboiled2.Parser =>

  def selectors: Rule[AstNode :: HNil, AstNode :: HNil] = rule {
    // Each pass of oneOrMore consumes the node on top of the stack and leaves its wrapped
    // replacement, so x.a.b nests as b over a over x.
    ws ~ oneOrMore(baseSelector | functionCall) ~ optional(selectorModifier)
  }

  def selectorModifier: Rule[AstNode :: HNil, AstNode :: HNil] = rule {
    // cursorChar is only peeked. Any character other than '!' or '?' goes to nullSafeModifier,
    // which then succeeds without consuming input, so a chain with no '!' after it comes out
    // wrapped in NullSafeNode.
    run {
      cursorChar match {
        case '!' => nullUnSafeModifier
        case '?' => keyExistsModifier
        case _ => nullSafeModifier
      }
    }
  }

  // .book
  // [1]
  // ['CA']
  def baseSelector: Rule[AstNode :: HNil, AstNode :: HNil] = rule {
    run {
      cursorChar match {
        case '.' => dotSelector
        case '[' => bracketSelector
        // MISMATCH fails this rule without consuming input, so oneOrMore can try functionCall or
        // end the chain.
        case _ => MISMATCH
      }
    }
  }

  def dotSelector: Rule[AstNode :: HNil, AstNode :: HNil] = rule {
    dot ~ baseDotSelector
  }

  def baseDotSelector: Rule[AstNode :: HNil, AstNode :: HNil] = rule {
    run {
      cursorChar match {
        // A second '.' means the input was '..', the descendants form.
        case '.' => descendantsSelector
        // Alternatives are ordered from most to least specific: '@*name', then '@name', then a
        // bare '@' that selects all attributes.
        case '@' => arrayAttributeSelector | attributeSelector | allAttributeSelector
        case '^' => schemaSelector | allSchemaSelector
        case _ => arrayValueSelector | valueSelector
      }
    }
  }

  // Selector that directly follows the descendants operator
  def descendantChildSelector: Rule[AstNode :: HNil, AstNode :: HNil] = rule {
    run {
      cursorChar match {
        case '@' => arrayAttributeSelector | attributeSelector | allAttributeSelector
        case '[' => bracketSelector
        case '^' => schemaSelector | allSchemaSelector
        // Unlike baseDotSelector, this accepts '[' so that ..[expr] works, and has no '.' case, so
        // '...' is not nested.
        case _ => arrayValueSelector | valueSelector
      }
    }
  }

  //..elementName ..*elementName ..[expr] ..@attrName ..@*attrName ..^schemaName
  def descendantsSelector: Rule[AstNode :: HNil, AstNode :: HNil] = rule {
    // The descendants node becomes the input of the optional child selector, so a..b yields a
    // value selector for b over a descendants node over a.
    standaloneDescendantsSelector ~ optional(descendantChildSelector)
  }

  // Consumes the second '.' of '..'
  def standaloneDescendantsSelector: Rule[AstNode :: HNil, AstNode :: HNil] = rule {
    pushPosition ~ '.' ~> createDescendantsSelectorNode ~ injectPosition
  }

  // Only looks ahead for a '.', without consuming it
  def nonStandaloneDescendantsSelector: Rule[AstNode :: HNil, AstNode :: HNil] = rule {
    pushPosition ~ &('.') ~> createDescendantsSelectorNode ~ injectPosition
  }

  /**
   * Parameters follow stack order: selectable sits below the position pushed by pushPosition. The
   * start position is pushed back with the new node for injectPosition.
   */
  val createDescendantsSelectorNode = (selectable: AstNode, startPos: ParserPosition) => startPos :: UnaryOpNode(DescendantsSelectorOpId, selectable) :: HNil

  // @
  def allAttributeSelector: Rule[AstNode :: HNil, AstNode :: HNil] = rule {
    pushPosition ~ '@' ~> createAllAttributeSelectorNode ~ injectPosition
  }

  val createAllAttributeSelectorNode = (selectable: AstNode, startPos: ParserPosition) => startPos :: UnaryOpNode(AllAttributesSelectorOpId, selectable) :: HNil

  // ^
  def allSchemaSelector: Rule[AstNode :: HNil, AstNode :: HNil] = rule {
    pushPosition ~ '^' ~> createAllSchemaSelectorNode ~ injectPosition
  }

  val createAllSchemaSelectorNode = (selectable: AstNode, startPos: ParserPosition) => startPos :: UnaryOpNode(AllSchemaSelectorOpId, selectable) :: HNil

  // @attributeName
  def attributeSelector: Rule[AstNode :: HNil, AstNode :: HNil] = rule {
    // The !'*' lookahead makes this fail on '@*name', so that form reaches arrayAttributeSelector
    // even when this alternative is tried first, as in baseBracketSelector.
    pushPosition ~ ('@' ~ !'*' ) ~ attributeName  ~> createAttributeSelectorNode ~ injectPosition
  }

  val createAttributeSelectorNode = (selectable: AstNode, startPos: ParserPosition, name: NameNode) => startPos :: BinaryOpNode(AttributeValueSelectorOpId, selectable, name) :: HNil

  val createArrayAttributeSelectorNode = (selectable: AstNode, startPos: ParserPosition, name: NameNode) => startPos :: BinaryOpNode(MultiAttributeValueSelectorOpId, selectable, name) :: HNil

  // @*attrname
  def arrayAttributeSelector: Rule[AstNode :: HNil, AstNode :: HNil] = rule {
    pushPosition ~ '@' ~ '*' ~ attributeName ~> createArrayAttributeSelectorNode ~ injectPosition
  }

  //^attributeName
  def schemaSelector: Rule[AstNode :: HNil, AstNode :: HNil] = rule {
    pushPosition ~ '^' ~ attributeName ~> createSchemaSelectorNode ~ injectPosition
  }

  val createSchemaSelectorNode = (selectable: AstNode, startPos: ParserPosition, name: NameNode) => startPos :: BinaryOpNode(SchemaValueSelectorOpId, selectable, name) :: HNil

  def valueSelector: Rule[AstNode :: HNil, AstNode :: HNil] = rule {
    // Plain names and quoted strings are both accepted through propertyName, which is how ['CA']
    // becomes a value selector.
    pushPosition ~ propertyName ~> createValueSelectorNode ~ injectPosition
  }

  def arrayValueSelector: Rule[AstNode :: HNil, AstNode :: HNil] = rule {
    pushPosition ~ '*' ~ propertyName ~> createArrayValueSelectorNode ~ injectPosition
  }

  def propertyName: Rule1[NameNode] = rule {
    // atomic makes parboiled2 report a failure inside the name as a failure of the whole name
    // rather than of its inner pieces.
    atomic(pushPosition ~ namespace ~ (nameString | string) ~> createNameNode ~ injectPosition)
  }

  val createValueSelectorNode = (selectable: AstNode, startPos: ParserPosition, name: NameNode) => startPos :: BinaryOpNode(ValueSelectorOpId, selectable, name) :: HNil

  val createArrayValueSelectorNode = (selectable: AstNode, startPos: ParserPosition, name: NameNode) => startPos :: BinaryOpNode(MultiValueSelectorOpId, selectable, name) :: HNil

  /**
   * Shares MultiValueSelectorOpId with createArrayValueSelectorNode, but the key is any parsed
   * expression, not a NameNode.
   */
  val createDynamicArrayValueSelectorNode = (selectable: AstNode, startPos: ParserPosition, name: AstNode) => startPos :: BinaryOpNode(MultiValueSelectorOpId, selectable, name) :: HNil

  def bracketSelector: Rule[AstNode :: HNil, AstNode :: HNil] = rule {
    squareBracketOpen ~ baseBracketSelector ~ squareBracketEnd
  }

  def baseBracketSelector: Rule[AstNode :: HNil, AstNode :: HNil] = rule {
    run {
      cursorChar match {
        case '"' | '\'' => valueSelector
        // '*name' is tried before '*expr', so a plain name after '*' becomes a name node rather
        // than an expression.
        case '*' => arrayValueSelector | dynamicArrayValueSelector
        case '?' => filterSelector
        case '@' => attributeSelector | arrayAttributeSelector | allAttributeSelector
        // Slice forms come first because an ordered choice does not retry once an alternative
        // succeeds. For [1..3], dynamicSelector could match just 1, and the missing ']' would then
        // fail the whole bracket.
        case _ => dynamicSliceSelector | sliceSelector | dynamicSelector | valueSelector
      }
    }
  }

  // ?clojure
  def filterSelector: Rule[AstNode :: HNil, AstNode :: HNil] = rule {
    pushPosition ~ '?' ~ clojureAnonymous ~> createFilterSelectorNode ~ injectPosition
  }

  val createFilterSelectorNode = (selectable: AstNode, startPos: ParserPosition, fn: FunctionNode) => startPos :: BinaryOpNode(FilterSelectorOpId, selectable, fn) :: HNil

  // expr
  def dynamicSelector: Rule[AstNode :: HNil, AstNode :: HNil] = rule {
    // The negative lookahead rejects an expression directly followed by '#'.
    pushPosition ~ expr ~ !'#' ~> createDynamicSelectorNode ~ injectPosition
  }

  // *expr
  def dynamicArrayValueSelector: Rule[AstNode :: HNil, AstNode :: HNil] = rule {
    pushPosition ~ '*' ~ expr ~ !'#' ~> createDynamicArrayValueSelectorNode ~ injectPosition
  }

  val createDynamicSelectorNode = (selectable: AstNode, startPos: ParserPosition, expr: AstNode) => startPos :: BinaryOpNode(DynamicSelectorOpId, selectable, expr) :: HNil

  // expr..expr
  def dynamicSliceSelector: Rule[AstNode :: HNil, AstNode :: HNil] = rule {
    // Two actions are chained: createDynamicRangeNode first folds the two expressions into a range
    // node, and createSliceSelectorNode then takes the selectable, the position and that range.
    pushPosition ~ expr ~ fws ~ ".." ~ fws ~ expr ~> createDynamicRangeNode ~> createSliceSelectorNode ~ injectPosition
  }

  //number..number
  def sliceSelector: Rule[AstNode :: HNil, AstNode :: HNil] = rule {
    // The integers are captured as text and passed to createRangeNode, whose result becomes the r
    // argument of createSliceSelectorNode.
    pushPosition ~ capture(integer) ~ ws ~ ".." ~ ws ~ capture(integer) ~> createRangeNode ~> createSliceSelectorNode ~ injectPosition
  }

  val createSliceSelectorNode = (selectable: AstNode, startPos: ParserPosition, r: AstNode) => startPos :: BinaryOpNode(RangeSelectorOpId, selectable, r) :: HNil

  //?
  def keyExistsModifier: Rule[AstNode :: HNil, AstNode :: HNil] = rule {
    pushPosition ~ questionMark ~> createExistsSelectorNode ~ injectPosition
  }

  val createExistsSelectorNode = (selectable: AstNode, startPos: ParserPosition) => startPos :: ExistsSelectorNode(selectable) :: HNil

  /**
    * Wraps the selection as null safe when it is not followed by an exclamation mark.
    */
  def nullSafeModifier: Rule[AstNode :: HNil, NullSafeNode :: HNil] = rule {
    // The negative lookahead consumes nothing and pushes no position, so this node carries no
    // injected location.
    !exclamationMark ~> createNullSafeNode
  }

  val createNullSafeNode = (selectable: AstNode) => NullSafeNode(selectable)

  def nullUnSafeModifier: Rule[AstNode :: HNil, AstNode :: HNil] = rule {
    // The '!' is consumed and the selectable passes through unchanged, so the result keeps the
    // unwrapped node instead of a NullSafeNode.
    pushPosition ~ exclamationMark ~> passthru ~ injectPosition
  }

  val passthru = (selectable: AstNode, startPos: ParserPosition) => startPos :: selectable :: HNil

}
