package com.garletia.weave.model

import com.garletia.weave.model.service.LoggingService

/**
 * The services a run offers to the code it evaluates.
 */
case class ServiceManager(loggingService: LoggingService)
