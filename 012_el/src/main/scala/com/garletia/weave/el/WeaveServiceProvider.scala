/*
 * Exposes one ServiceDefinition that offers a WeaveExpressionExecutor, created once per provider
 * instance, as the ExpressionExecutor service.
 */
package com.garletia.weave.el

import java.util

import org.mule.runtime.api.el.ExpressionExecutor
import org.mule.runtime.api.service.{ServiceDefinition, ServiceProvider}

class WeaveServiceProvider extends ServiceProvider {
  val serviceDefinition = new ServiceDefinition(classOf[ExpressionExecutor], new WeaveExpressionExecutor)

  override def providedServices(): util.List[ServiceDefinition] = {
    util.Collections.singletonList(serviceDefinition)
  }
}
