// A plain stand-in for the ESB host's expression language (org.mule.el.mvel), written for this
// project from the calls its plug-in makes, and the names of the host's copy of MVEL
// (org.mule.mvel2) handed on to MVEL itself (org.mvel:mvel2, package org.mvel2). The expression
// language is not the host's: its global functions are MVEL functions that whoever declares them
// compiles from source, and its variable resolver factories resolve nothing.
package org.mule.el.mvel {

  import java.util

  import org.mule.api.el.ExpressionLanguage
  import org.mule.api.{MuleContext, MuleMessage}
  import org.mule.mvel2.ParserConfiguration
  import org.mule.mvel2.ast.Function
  import org.mule.mvel2.integration.VariableResolverFactory
  import org.mule.mvel2.integration.impl.ImmutableDefaultFactory

  class MVELExpressionLanguage(muleContext: MuleContext) extends ExpressionLanguage {
    private val globalFunctions = new util.LinkedHashMap[String, Function]()
    private val aliases = new util.HashMap[String, String]()
    private val parserConfiguration = MVELExpressionLanguage.createParserConfiguration(new util.HashMap[String, AnyRef]())

    def getGlobalFunctions: util.Map[String, Function] = globalFunctions

    def getAliases: util.Map[String, String] = aliases

    def getParserConfiguration: ParserConfiguration = parserConfiguration
  }

  object MVELExpressionLanguage {
    def createParserConfiguration(imports: util.Map[String, AnyRef]): ParserConfiguration = new ParserConfiguration(imports, null)
  }

  class StaticVariableResolverFactory(parserConfiguration: ParserConfiguration, muleContext: MuleContext) extends ImmutableDefaultFactory

  class GlobalVariableResolverFactory(aliases: util.Map[String, String], functions: util.Map[String, Function],
                                      parserConfiguration: ParserConfiguration, muleContext: MuleContext) extends ImmutableDefaultFactory

  class MessageVariableResolverFactory(parserConfiguration: ParserConfiguration, muleContext: MuleContext, message: MuleMessage) extends ImmutableDefaultFactory

  class DelegateVariableResolverFactory(first: VariableResolverFactory, next: VariableResolverFactory) extends ImmutableDefaultFactory

}

package org.mule {

  package object mvel2 {
    type ParserConfiguration = org.mvel2.ParserConfiguration
  }

}

package org.mule.mvel2 {

  package object integration {
    type VariableResolverFactory = org.mvel2.integration.VariableResolverFactory
  }

  package integration {

    package object impl {
      type ImmutableDefaultFactory = org.mvel2.integration.impl.ImmutableDefaultFactory
      type ClassImportResolverFactory = org.mvel2.integration.impl.ClassImportResolverFactory
    }

  }

  package object ast {
    type Function = org.mvel2.ast.Function
  }

  package object compiler {
    type ExpressionCompiler = org.mvel2.compiler.ExpressionCompiler
  }

  package util {

    object CompilerTools {
      def extractAllDeclaredFunctions(compiled: org.mvel2.compiler.CompiledExpression): java.util.Map[String, ast.Function] =
        org.mvel2.util.CompilerTools.extractAllDeclaredFunctions(compiled)
    }

  }

}
