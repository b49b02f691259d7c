/*
 * Registers the dw and split functions in the Mule expression language and hands each one the
 * MuleContext that Mule injects through setMuleContext.
 */
package com.garletia.weave.mule.el

import org.mule.api.MuleContext
import org.mule.api.context.MuleContextAware
import org.mule.api.el.{ExpressionLanguageContext, ExpressionLanguageExtension}

class WeaveExpressionLanguageExtension extends ExpressionLanguageExtension with MuleContextAware {

  var muleContext: MuleContext = null

  /**
   * Both functions capture muleContext when this runs, so setMuleContext must already have been
   * called.
   */
  override def configureContext(expressionLanguageContext: ExpressionLanguageContext): Unit = {
    expressionLanguageContext.declareFunction("dw", new WeaveExpressionLanguageFunction(muleContext))
    expressionLanguageContext.declareFunction("split", new WeaveSplitExpressionLanguageFunction(muleContext))
  }

  override def setMuleContext(muleContext: MuleContext): Unit = {
    this.muleContext = muleContext
  }
}
