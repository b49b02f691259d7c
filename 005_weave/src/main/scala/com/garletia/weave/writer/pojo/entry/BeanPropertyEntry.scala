/*
 * Writes into one property of a bean through its PropertyDefinition and reports the bean itself as
 * the entry's value. Reflection failures become engine exceptions that carry the source location.
 * genericType reads the property's generic type and resolves one type argument to a Class. It
 * follows parameterized types and wildcard bounds, using the same index at every level, so callers
 * can pick element classes for nested collections.
 */
package com.garletia.weave.writer.pojo.entry

import java.lang.reflect.{ParameterizedType, Type, WildcardType}

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.values.Value
import com.garletia.weave.reader.pojo.PropertyDefinition
import com.garletia.weave.writer.pojo.{InvalidKeyNameException, JavaPropertySetException, WriterEntry}

import scala.annotation.tailrec

class BeanPropertyEntry(override val location : LocationCapable, val descriptor: PropertyDefinition, val container: Any, sval:Option[Value[Schema]])(implicit ctx : EvaluationContext) extends WriterEntry {
  override def value(): Any = container

  /**
   * A failure to get the property's class is reported as an invalid key name.
   */
  override def entryType(): Class[_] = try {
    descriptor.classType()
  } catch {
    case _:IllegalStateException =>
      throw new InvalidKeyNameException(location.location(), descriptor.name)
  }
  /**
   * An IllegalArgumentException from the setter is reported as a type mismatch with the value's
   * text and class (null class name for a null value); any other exception is reported as an
   * invalid key name.
   */
  override def write(value: Any): Unit = {
    try {
      descriptor.write(container, value)
    } catch {
      case _:IllegalArgumentException =>
        throw new JavaPropertySetException(location.location(), String.valueOf(value),
          Option(value).map(_.getClass.getCanonicalName).orNull, descriptor.name, entryType().getCanonicalName)
      case _:Exception =>
        throw new InvalidKeyNameException(location.location(), descriptor.name)
    }
  }

  /**
   * Returns None when the property has no generic type.
   */
  override def genericType(index : Int): Option[Class[_]] = {
    descriptor.genericType() match {
      case Some(t) =>
        resolveType(t, index)
      case _ => None
    }
  }

  @tailrec
  private def resolveType(returnType : Type, index : Int) : Option[Class[_]] = {
    returnType match {
      // The same index applies at every level, so for Map<String, List<Integer>> with index 1,
      // this resolves List.
      case p:ParameterizedType =>
        // A parameterized argument resolves to its raw class. For List<Map<K,V>> with index 0, this
        // resolves Map.
        resolveType(rawType(p.getActualTypeArguments.apply(index)), index)
      // A lower bound wins over an upper bound: ? super Integer resolves Integer, while ? extends
      // Number resolves Number.
      case w : WildcardType =>
        val lowerBounds = w.getLowerBounds
        val upperBounds = w.getUpperBounds
        if(lowerBounds.nonEmpty){
          resolveType(rawType(lowerBounds.apply(0)), index)
        } else if(upperBounds.nonEmpty){
          resolveType(rawType(upperBounds.apply(0)), index)
        } else {
          None
        }
      case c:Class[_] =>
        Some(c)
      // Other Type kinds, such as type variables, resolve to None.
      case _ => None
    }
  }

  /**
   * Strips type arguments from a parameterized type; other types pass through unchanged.
   */
  private def rawType(t : Type) : Type = t match {
    case p:ParameterizedType => p.getRawType
    case other => other
  }

}
