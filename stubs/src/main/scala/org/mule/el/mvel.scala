// A plain stand-in for the ESB host's expression language (org.mule.el.mvel) and its MVEL compiler
// (org.mule.mvel2), written for this project from the calls its plug-in makes. It is not the host's
// language: a function is a name, its parameters and a body given by whoever declares it, and the
// compiler of function source is not rebuilt.
package org.mule.el.mvel {

  import java.util

  import org.mule.api.el.ExpressionLanguage
  import org.mule.api.{MuleContext, MuleMessage}
  import org.mule.mvel2.ParserConfiguration
  import org.mule.mvel2.ast.Function
  import org.mule.mvel2.integration.VariableResolverFactory

  class MVELExpressionLanguage(muleContext: MuleContext) extends ExpressionLanguage {
    private val globalFunctions = new util.LinkedHashMap[String, Function]()
    private val aliases = new util.HashMap[String, String]()
    private val parserConfiguration = MVELExpressionLanguage.createParserConfiguration(new util.HashMap[String, AnyRef]())

    def getGlobalFunctions: util.Map[String, Function] = globalFunctions

    def getAliases: util.Map[String, String] = aliases

    def getParserConfiguration: ParserConfiguration = parserConfiguration
  }

  object MVELExpressionLanguage {
    def createParserConfiguration(imports: util.Map[String, AnyRef]): ParserConfiguration = new ParserConfiguration(imports)
  }

  class StaticVariableResolverFactory(parserConfiguration: ParserConfiguration, muleContext: MuleContext) extends VariableResolverFactory

  class GlobalVariableResolverFactory(aliases: util.Map[String, String], functions: util.Map[String, Function],
                                      parserConfiguration: ParserConfiguration, muleContext: MuleContext) extends VariableResolverFactory

  class MessageVariableResolverFactory(parserConfiguration: ParserConfiguration, muleContext: MuleContext, message: MuleMessage) extends VariableResolverFactory

  class DelegateVariableResolverFactory(first: VariableResolverFactory, next: VariableResolverFactory) extends VariableResolverFactory

}

package org.mule.mvel2 {

  class ParserConfiguration(val imports: java.util.Map[String, AnyRef])

}

package org.mule.mvel2.integration {

  trait VariableResolverFactory

}

package org.mule.mvel2.integration.impl {

  import org.mule.mvel2.ParserConfiguration
  import org.mule.mvel2.integration.VariableResolverFactory

  class ImmutableDefaultFactory extends VariableResolverFactory

  class ClassImportResolverFactory(parserConfiguration: ParserConfiguration, next: VariableResolverFactory, compiled: Boolean) extends VariableResolverFactory

}

package org.mule.mvel2.ast {

  import org.mule.mvel2.integration.VariableResolverFactory

  final class Function(name: String, parameters: Array[String], body: Array[AnyRef] => AnyRef) {
    private val parmNum: Int = parameters.length

    def getName: String = name

    def getParameters: Array[String] = parameters

    def checkArgumentCount(passing: Int): Unit =
      if (passing != parmNum) throw new IllegalArgumentException(s"bad number of arguments in function call: $passing (expected: $parmNum)")

    def call(ctx: AnyRef, thisValue: AnyRef, factory: VariableResolverFactory, parms: Array[AnyRef]): AnyRef = body(parms)
  }

}

package org.mule.mvel2.compiler {

  class CompiledExpression(val source: String)

  class ExpressionCompiler(source: String) {
    def compile(): CompiledExpression = new CompiledExpression(source)
  }

}

package org.mule.mvel2.util {

  import org.mule.mvel2.ast.Function
  import org.mule.mvel2.compiler.CompiledExpression

  object CompilerTools {
    def extractAllDeclaredFunctions(compiled: CompiledExpression): java.util.Map[String, Function] =
      throw new UnsupportedOperationException("the host's MVEL compiler is not part of this stand-in: " + compiled.source)
  }

}
