// A plain stand-in for the ESB host's expression-language API (the executor a service provides,
// its functions, results and errors), not the real thing: only the members the expression
// language (012) and its host example call.
package org.mule.runtime.api.el

import org.mule.runtime.api.el.validation.ValidationMessage
import org.mule.runtime.api.i18n.I18nMessage
import org.mule.runtime.api.metadata.{DataType, TypedValue}

trait ExpressionExecutor {
  def addGlobalBindings(bindingContext: BindingContext): Unit

  def evaluate(script: String, bindingContext: BindingContext): TypedValue[_]

  def validate(script: String): ValidationResult

  def getName(): String
}

class ExpressionExecutionException(message: I18nMessage, cause: Throwable) extends RuntimeException(message.getMessage, cause) {
  def this(message: I18nMessage) = this(message, null)
}

class ValidationResult private (val errorMessage: Option[String], val messages: java.util.List[ValidationMessage]) {
  def isSuccess: Boolean = errorMessage.isEmpty
}

object ValidationResult {
  def success(): ValidationResult = new ValidationResult(None, java.util.Collections.emptyList())

  def failure(message: String, messages: java.util.List[ValidationMessage]): ValidationResult = new ValidationResult(Some(message), messages)
}

/**
 * A host function a script can call: its declared parameters and its body.
 */
trait ExpressionFunction {
  def call(parameters: Array[AnyRef], context: BindingContext): AnyRef

  def parameters(): java.util.List[FunctionParameter]
}

trait DefaultValueResolver {
  def getDefaultValue(context: BindingContext): AnyRef
}

class FunctionParameter(name: String, dataType: DataType, defaultValueResolver: DefaultValueResolver = null) {
  def getName: String = name

  def getType: DataType = dataType

  def getDefaultValueResolver: DefaultValueResolver = defaultValueResolver
}
