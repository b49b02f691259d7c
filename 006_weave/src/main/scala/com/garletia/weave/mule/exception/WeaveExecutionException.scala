package com.garletia.weave.mule.exception

import com.garletia.weave.parser.exception.LocatableException
import org.mule.api.{MessagingException, MuleEvent}
import org.mule.config.i18n.{Message, MessageFactory}

/**
  * Exception launch when processing with weave fails
  * @param event the processing event on which the exception occurs
  * @param le the message describing the failure
  */
class WeaveExecutionException(event: MuleEvent, le: Message) extends MessagingException(le, event)

object WeaveExecutionException extends Serializable {

  /**
   * Builds a static message: a header line, then the formatted error line, then the original
   * exception message.
   */
  def apply(event: MuleEvent, le: LocatableException): WeaveExecutionException = {
    new WeaveExecutionException(event, MessageFactory.createStaticMessage(
      "Exception while executing: \n%s\n%s", le.formatErrorLine(), le.getMessage))
  }
}
