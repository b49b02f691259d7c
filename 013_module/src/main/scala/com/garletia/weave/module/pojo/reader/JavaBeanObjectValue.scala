/*
 * Presents a Java bean as an object value whose fields are the properties that the bean definition
 * of the given class lists. Iteration walks a lazily built stream of name and value pairs. Key
 * lookups read single properties directly. Both paths store values in one cache keyed by property
 * name, so whichever path reaches a name first fixes the value that both later return.
 */
package com.garletia.weave.module.pojo.reader

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure._
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.values._

import scala.collection.mutable

/**
  * Java Bean backed object value.
  * @param bean obj with the data
  * @param clazz class to extract attributes.
  * @param locationString lazy location of this element.
  */
class JavaBeanObjectValue(val bean : Any, clazz : Class[_], val locationString: () => String) extends ObjectValue with JavaValue[ObjectSeq] {

  val definition : BeanDefinition = JavaBeanHelper.getBeanDefinition(clazz)

  /**
   * Pairs are built only as the stream is forced, and the stream keeps them, so repeated iteration
   * reuses the same pairs.
   */
  lazy val value : Stream[JavaKeyValuePairValue] = definition.getAllProperties.toStream.map(property => toJavaKeyValuePair(bean,locationString, property))

  /**
   * Holds property wrappers from iteration and plain read results from lookups under the same
   * name.
   */
  val cache : mutable.Map[String, Value[_]] = new mutable.HashMap[String, Value[_]]()

  def toJavaKeyValuePair(bean : Any, loc: () => String, property : PropertyDefinition) : JavaKeyValuePairValue = {
    val name = property.name
    // Property values are created once and reused through the cache
    val propertyValue : Value[_] = cache.getOrElse(name, {
      val javaValue = new JavaBeanPropertyValue(property, bean, JavaLocation.propertyAccess(loc, name))
      cache.put(name, javaValue)
      javaValue
    })
    // The pair carries the object's location, while its value carries the property's own location.
    new JavaKeyValuePairValue((name, propertyValue), locationString)
  }

  /**
    * Evaluate this element and return the calculate value.
    *
    * @param ctx execution context
    * @return
    */
  override def evaluate(implicit ctx: EvaluationContext): ObjectSeq = new JavaBeanObjectSeq

  override def schema(implicit ctx: EvaluationContext): Option[Value[Schema]] = Some(new JavaSchema(clazz))

  class JavaBeanObjectSeq extends ObjectSeq {

    /**
     * Every sequence from evaluate iterates the shared memoized stream, starting from its first
     * pair.
     */
    lazy val iter : Iterator[JavaKeyValuePairValue] = value.iterator

    override def hasNext: Boolean = iter.hasNext

    override def next(): KeyValuePairValue = iter.next()

    override def valueOf(key: Value[QualifiedName])(implicit ctx: EvaluationContext): Option[Value[_]] = {
      val name = key.evaluate.name
      cache.get(name) match {
        case r if r.isDefined =>   r
        case _ =>
          // On a miss the property is read at once, not through the lazy wrapper built during
          // iteration.
          val property = definition.getProperty(name)
          try {
            val result = property.read(bean)
            val javaValue = JavaValue(result, () => name)
            cache.put(name, javaValue)
            Some(javaValue)
          } catch {
            // Any failed read gives None and caches nothing, so a later lookup tries the read
            // again.
            case e: Exception => None
          }
      }
    }

    override def keyValueOf(key: Value[QualifiedName])(implicit ctx: EvaluationContext): Option[KeyValuePair] = {
      valueOf(key) map (value => KeyValuePair(key, value))
    }

    override protected def filter(key: Value[QualifiedName])(implicit ctx: EvaluationContext): ObjectSeq = {
      val selectedValue = valueOf(key)
      if (selectedValue.isDefined) {
        ObjectSeq(Seq(KeyValuePairValue(KeyValuePair(key, selectedValue.get))))
      } else {
        ObjectSeq.empty
      }
    }
    override def attributesOf(key: Value[QualifiedName])(implicit ctx: EvaluationContext): Option[AttributesValue] = None

    override def allValuesOf(key: Value[QualifiedName])(implicit ctx: EvaluationContext): Option[ArraySeq] = valueOf(key) match {
      case Some(value) => Some(ArraySeq(Seq(value)))
      case _ => None
    }

    /**
     * A bean property name is unique, so the count is only 0 or 1.
     */
    override def countOf(key: Value[QualifiedName])(implicit ctx: EvaluationContext): Int = valueOf(key) match {
      case Some(value) => 1
      case _ => 0
    }

  }

  override def underlying(): Any = bean
}

object JavaBeanObjectValue {

  /**
   * The class comes from the bean's runtime class, so a null bean fails here.
   */
  def apply(bean : Any)(implicit loc: () => String) : JavaBeanObjectValue = new JavaBeanObjectValue(bean, bean.getClass, loc)

}
