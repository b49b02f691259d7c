/*
 * Checks %import against a single in-memory module served by a custom resolver plugged into the
 * parsing context's module loader. Each case compiles a JSON-output script and returns the written
 * result as text.
 */
package com.garletia.weave.interpreted

import com.garletia.weave.model.values.StringValue
import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.parser.phase.{ModuleLoader, ModuleLoaderManager, ModuleParsingPhasesManager}
import com.garletia.weave.runtime.WeaveCompiler
import com.garletia.weave.sdk.{ParsingContextFactory, WeaveResource, WeaveResourceFactory, WeaveResourceResolver}
import org.scalatest.freespec.AnyFreeSpec
import org.scalatest.matchers.should.Matchers

class ImportsTest extends AnyFreeSpec with Matchers {

  private object Modules extends WeaveResourceResolver {
    /**
     * The only module is keyed "text::shout"; its function reads the module's own mark variable.
     */
    private val sources = Map("text::shout" -> "module shout {\n  %var mark = \"!\"\n  %function loud(s) (upper s) ++ mark\n}")

    /**
     * Any other name resolves to None.
     */
    override def resolve(name: NameIdentifier): Option[WeaveResource] = sources.get(name.name).map(WeaveResourceFactory.fromContent)
  }

  private def run(header: String, body: String, values: Map[String, StringValue] = Map()): String = {
    // A fresh context per run, so module loading does not carry over between cases.
    val context = ParsingContextFactory.createParsingContext(ModuleParsingPhasesManager(ModuleLoaderManager(Seq(ModuleLoader(Modules)))))
    val script = WeaveResourceFactory.fromContent(s"%dw 1.0\n$header\n%output application/json\n---\n$body")
    WeaveCompiler.compile(script, context).getResult().executable.write(values = values)._1.toString
  }

  "an import" - {
    "binds the element it names under its alias, and the module's functions read the module's own declarations" in {
      // upper "hi" gives "HI", and mark appends "!", showing that the module's declarations
      // resolve inside the imported function.
      run("%import loud as shout from text::shout", "shout(\"hi\")") shouldBe "\"HI!\""
    }

    "leaves an input of the same name its own value" in {
      // The wildcard import also brings in loud, but the input of that name wins and yields the
      // value passed in.
      run("%input loud application/json\n%import * from text::shout", "loud", Map("loud" -> StringValue("mine"))) shouldBe "\"mine\""
    }
  }
}
