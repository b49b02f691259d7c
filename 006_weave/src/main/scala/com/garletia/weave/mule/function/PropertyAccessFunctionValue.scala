/*
 * Resolves a configuration property by name for weave scripts. The single argument is coerced to a
 * string, looked up through the registry's SpringPropertiesUtil and wrapped as a Java value.
 * Results are kept in a cache shared by all instances, keyed by application id, property name and
 * Mule context.
 */
package com.garletia.weave.mule.function

import java.util.concurrent.Callable

import com.google.common.cache.{Cache, CacheBuilder}
import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.exception.{NotEnoughArgumentsException, TooManyArgumentsException}
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.model.types.StringType
import com.garletia.weave.model.values.{FunctionParameter, FunctionValue, Value}
import com.garletia.weave.mule.properties.SpringPropertiesUtil
import com.garletia.weave.module.pojo.reader.JavaValue
import org.mule.api.MuleContext

class PropertyAccessFunctionValue(context: MuleContext) extends FunctionValue with EmptyLocationCapable {

  import PropertyAccessFunctionValue._

  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = {
    // Exactly one argument is accepted, because parameters always holds one entry.
    if (args.size > parameters.size) {
      throw new TooManyArgumentsException(location, args.size, this.parameters)
    } else if (args.size < this.parameters.size) {
      throw new NotEnoughArgumentsException(location, args.length, this.parameters)
    } else {
      val propertyName = StringType.coerce(args(0)).evaluate
      val appName = context.getConfiguration.getId
      // On a miss Guava runs the Callable and stores its result. On a hit the registry is not
      // consulted, so a cached value stays in use until it is evicted.
      cache.get((appName, propertyName, context),new Callable[Value[_]]{
        override def call(): Value[_] = {
          val propertyResolver = context.getRegistry.lookupObject(classOf[SpringPropertiesUtil]).asInstanceOf[SpringPropertiesUtil]
          val value: String = propertyResolver.getPropertyValue(propertyName)
          // The second argument builds its text lazily, for example $p(db.host) for property
          // db.host.
          JavaValue(value, () => s"$$p(${propertyName})")
        }
      })
    }
  }

  override def parameters(): Seq[FunctionParameter] = {
    Seq(FunctionParameter("propertyName"))
  }
}

object PropertyAccessFunctionValue{
    /**
     * Holds at most 1000 entries across all Mule contexts, and Guava evicts entries once that size
     * is exceeded.
     */
    val cache: Cache[(String,String, MuleContext), Value[_]] = CacheBuilder.newBuilder().maximumSize(1000).build[(String,String, MuleContext), Value[_]]()
}
