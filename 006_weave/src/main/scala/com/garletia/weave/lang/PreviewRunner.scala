/*
 * Runs transformation scripts for preview and turns each outcome into a string-keyed Java map. The
 * one-argument run compiles and writes a script with no bound inputs, and validate only compiles
 * it. runPreview first turns each input map into a Reader through getReader, using the module
 * chosen by its content type. It then calls the Reader-based run, which binds payload, the
 * variable groups, two fixed functions and MVEL-compiled functions before compiling and writing. A
 * success map carries the output, its charset and success true; a LocatableException becomes a
 * failure map through locatableExceptionToMap.
 */
package com.garletia.weave.lang

import java.nio.charset.Charset
import java.util

import com.garletia.weave.runtime.exception.ExecutionException
import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.{KeyValuePair, ObjectSeq, QualifiedName}
import com.garletia.weave.model.values.wrappers.DelegateAnyValue
import com.garletia.weave.model.values._
import com.garletia.weave.module.ModuleManager
import com.garletia.weave.mule.function.MVELBridgeFunctionValue
import com.garletia.weave.mule.utils.MuleWeaveFactory
import com.garletia.weave.parser.location.{Location, UnknownLocation, WeaveLocation}
import com.garletia.weave.parser.exception.LocatableException
import com.garletia.weave.module.reader.{Reader, SourceProvider}
import com.garletia.weave.module.pojo.reader.JavaLocation
import org.mule.el.mvel.MVELExpressionLanguage
import org.mule.mvel2.compiler.ExpressionCompiler
import org.mule.mvel2.integration.impl.ImmutableDefaultFactory
import org.mule.mvel2.util.CompilerTools

import scala.collection.JavaConverters._

object PreviewRunner {

  /**
   * These keys are shared by the input maps read in getReader and by the result maps built here.
   */
  val contentType_key = "content-type"
  val sampleData_key = "sample-data"
  val charset_key = "charset"
  val result_key = "result"
  val success_key = "success"
  val message_key = "message"

  /**
   * getReader throws this when no module matches a content type; runPreview turns it into a
   * failure map with execution set to false.
   */
  private class UnknownContentTypeException(contentType: String) extends RuntimeException("No module found for content type: " + contentType)

  /**
   * The names runPreview binds: a script may read them without declaring them.
   */
  val contextNames = Seq("payload", "flowVars", "sessionVars", "inboundProperties", "outboundProperties", "recordVars", "p", "lookup")

  /**
   * Compiles with an empty list of context names, so a script that reads payload or flowVars fails
   * to compile here. write returns the output paired with its charset. Only LocatableException is
   * caught; any other exception propagates to the caller.
   */
  def run(document: String): java.util.Map[String, Any] = {
    try {
      val result: (Any, Charset) = MuleWeaveFactory.compile(document, Nil).write()
      val resultMap: util.HashMap[String, Any] = new util.HashMap[String, Any]()
      resultMap.put(charset_key, result._2)
      resultMap.put(result_key, result._1)
      resultMap.put(success_key, true)

      resultMap
    } catch {
      case e: LocatableException => {
        locatableExceptionToMap(e)
      }
    }
  }

  def validate(document: String): java.util.Map[String, Any] = {
    try {
      // Only compiling is needed to surface its errors; the script is not executed, so runtime
      // failures are not reported here. It may read the names runPreview binds.
      MuleWeaveFactory.compile(document, contextNames)
      val result: java.util.Map[String, Any] = new util.HashMap[String, Any]()
      result.put(success_key, true)
      result
    } catch {
      case e: LocatableException => {
        locatableExceptionToMap(e)
      }
    }
  }

  /**
   * The execution flag separates runtime failures (ExecutionException) from compile errors. With a
   * WeaveLocation, the map also gets the raw message, the start line, index and column, and the
   * end line and index; it has no end column. Any other location gives only success, message and
   * execution.
   */
  def locatableExceptionToMap(loc: LocatableException): java.util.Map[String, Any] = {
    loc.location() match {
      case w: WeaveLocation => {
        val result: java.util.Map[String, Any] = new util.HashMap[String, Any]()
        result.put(success_key, false)
        result.put(message_key, loc.formatErrorLine())
        result.put("exceptionMessage", loc.getMessage)
        result.put("startLine", w.startPosition().line())
        result.put("startIndex", w.startPosition().index())
        result.put("startColumn", w.startPosition().column())
        result.put("endLine", w.endPosition().line())
        result.put("endIndex", w.endPosition().index())
        result.put("execution", loc.isInstanceOf[ExecutionException])
        result

      }
      case _ => {
        val result: java.util.Map[String, Any] = new util.HashMap[String, Any]()
        result.put(success_key, false)
        result.put(message_key, loc.formatErrorLine())
        result.put("execution", loc.isInstanceOf[ExecutionException])
        result

      }
    }
  }

  /**
   * Each value map must hold content-type and sample-data entries, as getReader requires, and each
   * entry of functions is MVEL source. Only LocatableException and UnknownContentTypeException are
   * turned into failure maps.
   */
  def runPreview(document: String, payload: java.util.Map[String, Object], flowVars: java.util.Map[String, java.util.Map[String, Object]], sessionVars: java.util.Map[String, java.util.Map[String, Object]], inbound: java.util.Map[String, java.util.Map[String, Object]], outbound: java.util.Map[String, java.util.Map[String, Object]], recordVars: java.util.Map[String, java.util.Map[String, Object]], functions: java.util.List[String]): java.util.Map[String, Any] = {
    try {
      val result: (Any, Charset) = run(document, getReader(payload), toReaderMap(flowVars), toReaderMap(sessionVars), toReaderMap(inbound), toReaderMap(outbound), toReaderMap(recordVars), functions.asScala.toList)
      val resultMap: util.HashMap[String, Any] = new util.HashMap[String, Any]()
      resultMap.put(charset_key, result._2)
      resultMap.put(result_key, result._1)
      resultMap.put(success_key, true)

      resultMap
    } catch {
      case e: LocatableException => {
        locatableExceptionToMap(e)
      }
      case e: UnknownContentTypeException => {
        val result: java.util.Map[String, Any] = new util.HashMap[String, Any]()
        result.put(success_key, false)
        result.put(message_key, e.getMessage)
        result.put("execution", false)
        result
      }
    }
  }

  /**
   * Builds one Reader per variable name, so an unknown content type in any single entry aborts the
   * whole preview.
   */
  def toReaderMap(flowVars: util.Map[String, util.Map[String, Object]]) = {
    (flowVars.asScala.map(entry => entry._1 -> getReader(entry._2))).toMap
  }

  def getReader(payload: util.Map[String, Object]): Reader = {
    getReader(payload.asScala.toMap)
  }

  def getReader(payload: Map[String, Object]): Reader = {
    // Both keys are required: Option.get throws NoSuchElementException when either one is absent,
    // and runPreview does not catch it.
    val contentType = payload.get(contentType_key).get.toString
    val sampleData = payload.get(sampleData_key).get
    val reader: Reader = ModuleManager.byContentType(contentType).map(_.reader(SourceProvider(sampleData))).getOrElse(throw new UnknownContentTypeException(contentType))
    // Only the keys that the reader declares as module options are copied from the input map, and
    // all other keys are ignored. For example, an entry named charset is set on the reader only if
    // the reader's settings list charset.
    val validOptions = reader.settings.toModuleOptions.keys
    validOptions.foreach {
      optionName =>
        if (payload.contains(optionName)) {
          reader.setOption(UnknownLocation, optionName, payload.get(optionName).get)
        }
    }
    reader
  }

  def run(document: String, payload: Reader, flowVars: Map[String, Reader], sessionVars: Map[String, Reader], inbound: Map[String, Reader], outbound: Map[String, Reader], recordVars: Map[String, Reader], functions: List[String]): (Any, Charset) = {
    //building functions
    val mapOfFunctions = functions.foldLeft(Map[String, org.mule.mvel2.ast.Function]()) {
      case (result, currentFunction) => {
        val currentCompiledFunction: util.Map[String, org.mule.mvel2.ast.Function] = CompilerTools.extractAllDeclaredFunctions((new ExpressionCompiler(currentFunction).compile()))
        result ++ currentCompiledFunction.asScala
      }
    }

    val resolverFactory = new ImmutableDefaultFactory()
    val classLoader = Thread.currentThread().getContextClassLoader
    val imports = new util.HashMap[String, Object]()
    val parserConfiguration = MVELExpressionLanguage.createParserConfiguration(imports)
    // Using mvel function bridge to execute functions in preview
    val mvelFunctionValues: Map[String, MVELBridgeFunctionValue] = mapOfFunctions.mapValues {
      function =>
        new MVELBridgeFunctionValue(parserConfiguration, resolverFactory, classLoader, function)
    }
    // mvelFunctionValues is appended last, so an MVEL function with the same name as a built-in
    // binding, such as flowVars, replaces that binding.
    val values: Map[String, Value[_]] = Map(
        "flowVars" -> new PreviewProperties(flowVars, new JavaLocation("flowVars")),
        "sessionVars" -> new PreviewProperties(sessionVars, new JavaLocation("sessionVars")),
        "inboundProperties" -> new PreviewProperties(inbound, new JavaLocation("inboundProperties")),
        "outboundProperties" -> new PreviewProperties(outbound, new JavaLocation("outboundProperties")),
        "recordVars" -> new PreviewProperties(recordVars, new JavaLocation("recordVars")),
        "p" -> new PreviewPropertyAccessorFunction(),
        "lookup" -> new PreviewFlowRefFunction()
      ) ++ mvelFunctionValues
    // The bound names plus payload are declared to the compiler. payload is then supplied as a
    // reader, and everything else is supplied as values.
    MuleWeaveFactory.compile(document, values.keySet + "payload").write(readers = Map("payload" -> payload), values = values)
  }
}

/**
 * Exposes a name-to-Reader map as an object value. Its fields are built once, on first access, in
 * key-set order, and each field's content is read from its Reader only when first used.
 */
class PreviewProperties(properties: Map[String, Reader], loc: JavaLocation) extends ObjectValue {
  override def location(): Location = loc

  lazy val value: List[KeyValuePairValue] = properties.keySet.toList.map(name => new PreviewPropertyKeyValuePair(name, new PreviewPropertyValue(name, properties(name), loc.child(name)), loc))

  override def evaluate(implicit ctx: EvaluationContext): ObjectSeq = ObjectSeq(value)

}

/**
 * Bound as p, this ignores its arguments and always returns the same fixed string.
 */
class PreviewPropertyAccessorFunction extends FunctionValue {
  override def location(): Location = new JavaLocation("p")

  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = {
    StringValue("????")
  }

  override def parameters(): Seq[FunctionParameter] = Seq()

}

/**
 * Bound as lookup, this ignores its arguments and always returns NullValue.
 */
class PreviewFlowRefFunction extends FunctionValue {
  override def location(): Location = new JavaLocation("lookup")

  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = {
    NullValue
  }

  override def parameters(): Seq[FunctionParameter] = Seq()

}

class PreviewPropertyKeyValuePair(name: String, value: Value[_], val location: Location) extends KeyValuePairValue {
  override def evaluate(implicit ctx: EvaluationContext): KeyValuePair = new KeyValuePair(new PreviewPropertyNameKey(name, location), value)
}

class PreviewPropertyNameKey(name: String, val location: Location) extends KeyValue {
  /**
   * The key is the bare property name, with no namespace.
   */
  override def evaluate(implicit ctx: EvaluationContext): QualifiedName = new QualifiedName(name, None)
}

/**
 * Delegates to the reader's root value for this name. That value is fetched on the first call to
 * value and reused after that.
 */
class PreviewPropertyValue(name: String, reader: Reader, loc: JavaLocation) extends DelegateAnyValue {
  lazy val _value: Value[Any] = reader.root(name)

  override def value(implicit ctx: EvaluationContext): Value[_] = _value

  override def location(): Location = loc
}
