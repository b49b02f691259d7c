/*
 * Emits static calls to the runtime PatternsFactory. These calls build regex, type, trait, literal
 * and expression patterns, or match a value against a regex. Each method wraps its code
 * expressions as arguments, in order.
 */
package com.garletia.weave.compiled.codegen

import com.helger.jcodemodel.{IJExpression, JCodeModel, JInvocation}
import com.garletia.weave.runtime.utils.PatternsFactory

class PatternsFactoryCodeGenerator(cm:JCodeModel) {
  /**
   * classOf names the class directly, so, unlike the object-based generators, no trailing marker
   * is stripped.
   */
  val PatternsFactory = cm.directClass(classOf[PatternsFactory].getName)

  def createRegexPattern(regex:IJExpression) : JInvocation = {
    PatternsFactory.staticInvoke("createRegexPattern").arg(regex)
  }

  def createTypePattern(`type`:IJExpression) : JInvocation = {
    PatternsFactory.staticInvoke("createTypePattern").arg(`type`)
  }

  def createTraitPattern(`trait`:IJExpression) : JInvocation = {
    PatternsFactory.staticInvoke("createTraitPattern").arg(`trait`)
  }

  def createLiteralPattern(literal:IJExpression) : JInvocation = {
    PatternsFactory.staticInvoke("createLiteralPattern").arg(literal)
  }

  def createExpressionPattern(expressionFunction:IJExpression) : JInvocation = {
    PatternsFactory.staticInvoke("createExpressionPattern").arg(expressionFunction)
  }

  /**
   * This is the only call here that also takes ctx; the create methods pass only their pattern
   * source.
   */
  def regexMatch(value:IJExpression, pattern:IJExpression, ctx:IJExpression) : JInvocation = {
    PatternsFactory.staticInvoke("regexMatch").arg(value).arg(pattern).arg(ctx)
  }


}
