/*
 * Logs a value through the evaluation context's logging service and hands a value back, so a call
 * can wrap an expression without changing its result. `call` first checks the argument count
 * against `parameters`, then reads either the message alone or a prefix and a message. Only when
 * the logger is enabled is the message materialized, rendered to text by `WriteFunctionValue`, and
 * joined to the prefix.
 */
package com.garletia.weave.runtime.function

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.model.types.{AnyType, StringType}
import com.garletia.weave.model.values._
import com.garletia.weave.runtime.exception.{NotEnoughArgumentsException, TooManyArgumentsException}

class LogFunctionValue extends FunctionValue with EmptyLocationCapable {

  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = {
    // More than two arguments are rejected here, and zero below, so the match that follows only
    // ever sees one or two.
    if (args.size > parameters.size) {
      throw new TooManyArgumentsException(location(), args.size, parameters)
    }

    if (args.isEmpty) {
      throw new NotEnoughArgumentsException(location(), args.length, parameters)
    }

    // One argument is the message alone; two are the prefix and the message
    val (prefixValueMaybe, messageValue) = args.length match {
      case 1 => (None, args(0))
      case 2 => (Some(args(0)), args(1))
    }

    val logger = ctx.loggingService
    if (logger.isEnabled) {
      // The materialized value is both rendered and returned, so the caller gets the same value
      // that was logged.
      val messageValueMat = messageValue.materialize(ctx)
      val messageString: String = new WriteFunctionValue().call(messageValueMat)(ctx).evaluate(ctx)

      val prefixStringMaybe: Option[String] = prefixValueMaybe.map(x => StringType.coerce(x).evaluate)
      val message = prefixStringMaybe match {
        // For example, prefix "step" and a message rendered as "1" log "step - 1".
        case Some(prefix) => s"$prefix - $messageString"
        case _ => messageString
      }
      logger.log(message)
      messageValueMat
    } else {
      // With logging disabled the message is passed back untouched, without being materialized or
      // rendered.
      messageValue
    }

  }

  override def parameters(): Seq[FunctionParameter] = {
    Seq(
      FunctionParameter("prefix", StringType, value = Some(ValueProvider(StringValue("")))),
      FunctionParameter("messageToLog", AnyType))
  }
}
