/*
 * Script-level logging function that takes a message and an optional prefix and returns the
 * message value. Only when the context's logging service is enabled is the message materialized,
 * rendered with WriteFunctionValue, optionally prefixed, and logged. When logging is off, the
 * argument is returned untouched.
 */
package com.garletia.weave.engine.function

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.functions.{NotEnoughArgumentsException, TooManyArgumentsException}
import com.garletia.weave.engine.ast.variables.NameSlot
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.model.types.StringType
import com.garletia.weave.model.values.{FunctionParameter, FunctionValue, Value}

class LogFunctionValue extends FunctionValue with EmptyLocationCapable {
  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = {
    if (args.size > parameters.size)
      throw new TooManyArgumentsException(location, args.size, parameters)
    if (args.isEmpty)
      throw new NotEnoughArgumentsException(location, args.length, parameters)
    // With two arguments the first is the prefix and the second the message. The earlier checks
    // leave only counts 1 and 2 for this match.
    val (prefixValueMaybe, messageValue) = args.length match {
      case 1 => (None, args(0))
      case 2 => (Some(args(0)), args(1))
    }

    val logger = ctx.loggingService
    if (logger.isEnabled) {
      // The materialized copy is both rendered and returned, so the caller gets the same value
      // that was logged.
      val messageValueMat = messageValue.materialize(ctx)
      val messageString = new WriteFunctionValue().call(messageValueMat).evaluate
      val prefixStringMaybe = prefixValueMaybe.map(prefixValue => StringType.coerce(prefixValue).evaluate)
      val message = prefixStringMaybe match {
        case Some(prefix) =>
          // A prefix "step" gives "step - " followed by the rendered message.
          s"$prefix - $messageString"
        case None =>
          messageString
      }

      logger.log(message)
      messageValueMat
    } else {
      // Logging disabled: nothing is materialized or rendered.
      messageValue
    }
  }

  override def parameters(): Seq[FunctionParameter] = Seq(FunctionParameter(NameSlot("messageToLog")), FunctionParameter(NameSlot("prefix")))
}
