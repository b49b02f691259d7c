/*
 * Evaluates and validates scripts for the Mule expression language API. evaluate merges the call's
 * bindings with the stored global ones and wraps each bound value as a JavaValue. It parses the
 * script against the binding names, runs the executable through a writer and returns the output as
 * a TypedValue with a media type and charset. Parse errors and runtime failures are rethrown as
 * ExpressionExecutionException, keeping a source location when one is known. validate only parses
 * and reports errors and warnings. globalBindings is the state that every evaluate call reads.
 */
package com.garletia.weave.el

import java.nio.charset.Charset

import com.garletia.weave.module.pojo.reader.JavaValue
import com.garletia.weave.module.reader.AutoPersistedOutputStream
import com.garletia.weave.module.writer.Writer
import com.garletia.weave.parser.ast.{AstNode, AstNodeHelper}
import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.parser.exception.LocatableException
import com.garletia.weave.parser.location.{IndexedLocation, Position, WeaveLocation}
import com.garletia.weave.parser.phase.PhaseResult
import com.garletia.weave.parser.{MappingParser, Message}
import com.garletia.weave.runtime.{CompilationResult, ExecutableWeave}
import com.garletia.weave.sdk.{ParsingContextFactory, WeaveResourceFactory}
import org.mule.runtime.api.el._
import org.mule.runtime.api.el.validation.{Severity, ValidationMessage}
import org.mule.runtime.api.i18n.I18nMessageFactory
import org.mule.runtime.api.metadata.{DataType, TypedValue}

import scala.collection.JavaConversions._

class WeaveExpressionExecutor extends ExpressionExecutor {

  /**
   * Starts empty; addGlobalBindings replaces it with a new context holding the added bindings plus
   * the current ones.
   */
  var globalBindings: BindingContext = BindingContext.builder().build()

  val scriptParser: WeaveScriptingParser = new WeaveScriptingParser()

  /**
    * Adds context bindings that will be available for all the expressions evaluated by this executor.
    *
    * @param bindingContext the bindings to include.
    */
  override def addGlobalBindings(bindingContext: BindingContext): Unit = globalBindings = appendToGlobalContext(bindingContext)

  /**
   * Formats each error as "message at line : column" and joins them with newline-tab, so two
   * errors give "a at 1 : 3\n\tb at 2 : 1".
   */
  private def getErrorMessagesAsString(parse: PhaseResult[CompilationResult]): String = parse.errorMessages.map {
    case (location: WeaveLocation, message: Message) => s"${message.message} at ${location.startPosition.line} : ${location.startPosition.column}"
  }.mkString("\n\t")

  /**
    * Evaluates the provided script using the context {@link BindingContext} provided.
    *
    * @param script         The script to evaluate.
    * @param bindingContext The context that contains the set of bindings to use during the evaluation of this script
    * @return the result of the evaluation
    */
  override def evaluate(script: String, bindingContext: BindingContext): TypedValue[_] = {
    // The call's bindings are added first and the globals second; the merged context is also
    // passed to function adapters, so bound functions see the same bindings.
    val globalContext = appendToGlobalContext(bindingContext)
    val contextValues: Iterable[(String, JavaValue[_])] = for (binding <- globalContext.bindings()) yield {
      (binding.identifier(), adaptToWeaveValue(binding, globalContext))
    }
    // Only the identifiers go to the parser, so the script can refer to every bound name; the
    // values are supplied later at write time.
    val parse = scriptParser.parse(script, contextValues.map(_._1))
    if (!parse.hasErrors) {
      try {
        val executable: ExecutableWeave = parse.getResult.executable()
        val writer: Writer = createWriter(bindingContext, parse.getResult.astNode(), executable)
        // write returns a pair: the first element is the produced value and the second is read
        // below as the output charset.
        val result = executable.write(writer, Map(), contextValues.toMap)
        val value = result._1 match {
          // An auto-persisted stream is swapped for its input stream, so the caller gets readable
          // content rather than the write side.
          case s : AutoPersistedOutputStream => s.getInputStream
          case x => x
        }
        value match {
          // A writer that already produced a TypedValue keeps its own data type.
          case v: TypedValue[_] => v

          case v => {
            // The media type comes from the script's output directive; without one, the writer is
            // cast to MuleTypedValueWriter, which is the writer createWriter builds when no output
            // is declared.
            val mimeType = AstNodeHelper.getOutputMimeType(parse.getResult.astNode()).getOrElse(writer.asInstanceOf[MuleTypedValueWriter].outputMediaType.toRfcString)
            val dataType = DataType.builder.fromObject(v)
              .mediaType(mimeType)
              .charset(result._2.asInstanceOf[Charset])
              .build()
            new TypedValue[Any](v, dataType)
          }
        }
      } catch {
        // Maps the failure's location: an indexed location gives a single index, a WeaveLocation
        // gives a start-to-end index range, and anything else gives just the message.
        case e: LocatableException => {
          val message = I18nMessageFactory.createStaticMessage(s"${e.getMessage} at\n${e.location.locationString}")
          e.location match {
            case location: IndexedLocation =>
              throw new ExpressionExecutionException(message, new SimpleLocatableException(location.index, location.locationString))
            case location: WeaveLocation =>
              val start = location.startPosition
              val end = location.endPosition
              throw new ExpressionExecutionException(message, new RangeLocatableException(start.index, end.index, location.locationString))
            case _ => throw new ExpressionExecutionException(message)
          }
        }
        // Any other exception keeps the original as the cause.
        case e: Exception =>
          throw new ExpressionExecutionException(I18nMessageFactory.createStaticMessage(e.getMessage), e)
      }
    } else {
      // No execution happens when parsing fails; the script text and every error message are
      // reported together.
      throw new ExpressionExecutionException(I18nMessageFactory.createStaticMessage(s"Script '$script ' has errors: \n\t${getErrorMessagesAsString(parse)}"))
    }
  }

  def createWriter(bindingContext: BindingContext, astNode: AstNode, executable: ExecutableWeave): Writer = {
    // A declared output directive supplies its own writer; otherwise results go to a
    // MuleTypedValueWriter built from the call's bindings and the AST.
    executable.declaredOutput().map(_.writer(None)).getOrElse(new MuleTypedValueWriter(bindingContext, astNode))
  }

  def adaptToWeaveValue(binding: Binding, globalContext: BindingContext): JavaValue[_] = {
    binding.value().getValue match {
      // Function bindings become callable function values; the identifier is passed as a thunk and
      // read when the adapter needs it.
      case f: ExpressionFunction => new ExpressionFunctionToFunctionValueAdapter(() => binding.identifier, f, globalContext)
      case _ => new MuleTypedValue(binding.value, binding.identifier)
    }
  }

  def appendToGlobalContext(bindingContext: BindingContext): BindingContext = {
    // Builds a fresh context each time, so globalBindings itself is not changed here.
    BindingContext.builder().addAll(bindingContext).addAll(globalBindings).build()
  }

  /**
    * Validates that the script provided can be parsed.
    *
    * @param script the script to be validated
    * @return ValidationResult either success or failure on parsing the script. It includes all script errors
    */
  override def validate(script: String): ValidationResult = {
    // Only the parsing phase runs, on an anonymous resource with no bindings, so nothing is
    // executed.
    val parse = MappingParser.parse(MappingParser.parsingPhase, WeaveResourceFactory.fromContent(script),
      NameIdentifier.anonymous, ParsingContextFactory.createMappingParsingContext)
    if (parse.hasErrors) {
      // Errors are listed before warnings; warnings alone never cause a failure, since success is
      // returned when there are no errors.
      ValidationResult.failure(s"Error while parsing script: $script", seqAsJavaList(parse.errorMessages.map {
        toValidationMessage(_, Severity.ERROR)
      } ++ parse.warningMessages.map {
        toValidationMessage(_, Severity.WARNING)
      }))
    } else {
      ValidationResult.success()
    }
  }

  /**
   * Copies line, column and index for both ends of the location.
   */
  def toValidationMessage(message: (WeaveLocation, Message), severity: Severity): ValidationMessage = {
    val startPosition: Position = message._1.startPosition
    val endPosition: Position = message._1.endPosition
    new ValidationMessage(severity, message._2.message,
      new org.mule.runtime.api.el.validation.Location(new org.mule.runtime.api.el.validation.Position(startPosition.line, startPosition.column, startPosition.index),
        new org.mule.runtime.api.el.validation.Position(endPosition.line, endPosition.column, endPosition.index)))
  }

  /**
    * @return the name of the executor that can be registered in the Expression Language Manager
    */
  override def getName(): String = "_WeaveExpressionExecutor"
}
