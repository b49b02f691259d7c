/*
 * Builds plain Java objects from evaluated model values by walking them in writeValue while
 * keeping a stack of entries, each one a destination such as a map key, bean property, collection,
 * array or object under construction. Starting an object or array pushes an entry, its members are
 * written into whatever entry is on top, and ending it pops the entry and hands its value to the
 * new top; the first value finished while the stack is empty becomes the root that result returns.
 * On the way in, putValue converts values whose class does not fit the destination, and
 * toJavaValue narrows numbers and dates for untyped destinations. The class to create comes from a
 * schema class name or from the enclosing entry's declared type.
 */
package com.garletia.weave.module.pojo.writer

import java.lang.reflect.{ParameterizedType, WildcardType}
import java.util

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure._
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.types._
import com.garletia.weave.model.values._
import com.garletia.weave.module.NoConfigurationReaderWriter
import com.garletia.weave.module.pojo.reader.{BeanDefinition, JavaBeanHelper, JavaValue, PropertyDefinition}
import com.garletia.weave.module.pojo.writer.converter.JavaDataConverter
import com.garletia.weave.module.writer.Writer
import com.garletia.weave.parser.location.LocationCapable

import scala.collection.mutable

object JavaWriter {
  def apply(loader: ClassLoader): Writer = new JavaWriter(loader)
}

/**
 * The loader is a by-name parameter, so the passed expression is evaluated again at each use: in
 * loadClass, in result and when building a JavaWriterIterator.
 */
class JavaWriter(loader: => ClassLoader) extends Writer with NoConfigurationReaderWriter {

  /**
   * Takes the loader from implicit scope.
   */
  def this()(implicit classLoader: ClassLoader) = this(classLoader)

  /**
   * Namespaces have no meaning for Java objects, so declarations are ignored; close is likewise a
   * no-op.
   */
  override def defineNamespace(location: LocationCapable, prefix: String, uri: String): Unit = {}

  override def close(): Unit = {}

  /**
   * A destination on the stack: value() is what the entry holds or builds, entryType() is the
   * class incoming values must fit, and write stores a value that already fits.
   */
  trait Entry {
    def value(): Any

    def entryType(): Class[_]

    def write(value: Any)

    /**
     * Null and values already assignable to entryType go straight to write. Any other value is
     * converted with JavaDataConverter using this entry's schema, and a failed conversion raises
     * InvalidClassException naming the value, its class and the expected class.
     */
    def putValue(value: Any): Unit = {
      if (value != null && !entryType().isAssignableFrom(value.getClass)) {
        val adaptedValue = adapt(value, schema)
        if (!adaptedValue.isDefined) {
          throw new InvalidClassException(location().location(), value.toString, value.getClass().getCanonicalName(), entryType().getCanonicalName())
        }
        val adaptedObject = adaptedValue.get
        write(adaptedObject)
      } else {
        write(value)
      }
    }

    def adapt(value: Any, schema: Option[Schema]): Option[Any] = {
      JavaDataConverter.to(value, schema, entryType())
    }

    /**
     * Only BeanPropertyEntry overrides this, so for any other parent a list's component type
     * defaults to Object.
     */
    def genericType(index: Int): Option[Class[_]] = None

    def schema: Option[Schema]

    def location(): LocationCapable
  }

  /**
   * Writes one key of a map. entryType is Object, so putValue never converts here, and toJavaValue
   * does the narrowing instead.
   */
  class MapEntry(override val location: LocationCapable, name: String, container: util.Map[String, Any], sval: Option[Value[Schema]])(implicit ctx: EvaluationContext) extends Entry {

    override def write(value: Any): Unit = container.put(name, toJavaValue(value, sval))

    override def entryType(): Class[_] = classOf[Object]

    override def value(): Any = container

    override def schema: Option[Schema] = if (sval != null && sval.isDefined) Some(sval.get.evaluate) else None
  }

  /**
   * Appends to a collection. component comes from the parent property's generic argument, so under
   * a List<String> property putValue converts non-String items to String before toJavaValue runs.
   */
  class ListEntry(override val location: LocationCapable, container: util.Collection[Any], sval: Option[Value[Schema]], component: Option[Class[_]])(implicit ctx: EvaluationContext) extends Entry {
    override def write(value: Any): Unit = container.add(toJavaValue(value, sval))

    override def entryType(): Class[_] = component.getOrElse(classOf[Object])

    override def value(): Any = container

    override def schema: Option[Schema] = if (sval != null && sval.isDefined) Some(sval.get.evaluate) else None
  }

  class ArrayEntry(override val location: LocationCapable, clazz: Class[_], sval: Option[Value[Schema]])(implicit ctx: EvaluationContext) extends Entry {
    /**
     * Starts empty, and each write copies into a new array one element longer, so writing three
     * items gives lengths 1, 2 and 3, and value() returns the latest copy. Array.set unwraps boxed
     * values when clazz is primitive.
     */
    var array: Any = java.lang.reflect.Array.newInstance(clazz, 0)

    override def write(value: Any): Unit = {
      val currentLength = java.lang.reflect.Array.getLength(array)
      val newArray = java.lang.reflect.Array.newInstance(clazz, currentLength + 1)
      System.arraycopy(array, 0, newArray, 0, currentLength)
      java.lang.reflect.Array.set(newArray, currentLength, value)
      this.array = newArray
    }

    override def entryType(): Class[_] = {
      clazz
    }

    override def value(): Any = array

    override def schema: Option[Schema] = if (sval != null && sval.isDefined) Some(sval.get.evaluate) else None
  }

  /**
   * Wraps a scalar. It is only ever handed to the enclosing entry and is never pushed, so write
   * does nothing; a null value reports Unit as its type.
   */
  class SimpleEntry(val svalue: Value[_])(implicit ctx: EvaluationContext) extends Entry {
    override def write(value: Any): Unit = {}

    override def entryType(): Class[_] = if (value() == null) classOf[Unit] else value().getClass

    /**
     * Evaluates svalue on every call, including the calls made by entryType.
     */
    override def value(): Any = svalue.evaluate

    override def location(): LocationCapable = svalue

    override def schema: Option[Schema] = if (svalue.schema.isDefined) Some(svalue.schema.get.evaluate) else None
  }

  /**
   * Holds a bean, map or iterator. Its fields are filled by the MapEntry or BeanPropertyEntry
   * pushed for each key, not through write, which is a no-op.
   */
  class ObjectEntry(override val location: LocationCapable, element: Any, sval: Option[Value[Schema]])(implicit ctx: EvaluationContext) extends Entry {
    override def write(value: Any): Unit = Unit

    override def entryType(): Class[_] = element.getClass

    override def value(): Any = element

    override def schema: Option[Schema] = if (this.sval != null && this.sval.isDefined) Some(this.sval.get.evaluate) else None
  }

  /**
   * Passes a value that is already a Java object through unchanged, as its underlying object.
   */
  class JavaValueEntry(override val location: LocationCapable, val javaValue: JavaValue[_])(implicit ctx: EvaluationContext) extends Entry {
    override def write(value: Any): Unit = {}

    override def entryType(): Class[_] = if (value() == null) classOf[Unit] else value().getClass

    override def value(): Any = javaValue.underlying

    override def schema: Option[Schema] = if (javaValue.schema.isDefined) Some(javaValue.schema.get.evaluate) else None
  }

  /**
   * Targets one bean property. value() returns the bean itself, while entryType() is the
   * property's declared class; startObject and startArray rely on that class to choose what to
   * create for nested values.
   */
  class BeanPropertyEntry(override val location: LocationCapable,
                          val descriptor: PropertyDefinition,
                          val container: Any,
                          sval: Option[Value[Schema]])
                         (implicit ctx: EvaluationContext) extends Entry {

    override def value(): Any = container

    /**
     * A property whose class cannot be determined is reported as InvalidKeyNameException for that
     * key.
     */
    override def entryType(): Class[_] = {
      try {
        descriptor.classType
      } catch {
        case e: IllegalStateException =>
          throw new InvalidKeyNameException(location.location(), descriptor.name)
      }
    }

    /**
     * Invokes the setter on the bean. For Object-typed properties the value is narrowed by
     * toJavaValue first; for typed ones, putValue has already made it fit. A setter that rejects
     * the argument gives JavaPropertySetException, and a property without a setter gives
     * InvalidKeyNameException.
     */
    override def write(value: Any): Unit = {
      val setter = descriptor.writeMethod
      if (setter.isDefined) {
        try {
          setter.get.invoke(container.asInstanceOf[Object], (if (entryType() == classOf[Object]) toJavaValue(value, sval) else value).asInstanceOf[Object])
        } catch {
          case _: IllegalArgumentException =>
            throw new JavaPropertySetException(location.location(), String.valueOf(value),
              if (value == null) null else value.getClass.getCanonicalName,
              descriptor.name,
              entryType().getCanonicalName)
        }
      } else {
        throw new InvalidKeyNameException(location.location(), descriptor.name)
      }
    }

    /**
     * Reads generic information from the getter's return type, so a property with only a setter
     * yields None. Example: List<String> getItems() with index 0 gives String.
     */
    override def genericType(index: Int): Option[Class[_]] = {
      val getter = descriptor.readMethod
      if (getter.isDefined) {
        resolveType(getter.get.getGenericReturnType, index)
      } else {
        None
      }
    }

    /**
      * Resolves the class of the type argument at the given index; type variables and other kinds give None.
      */
    def resolveType(returnType: java.lang.reflect.Type, index: Int): Option[Class[_]] = returnType match {
      // A parameterized type argument resolves to its raw class, so List<List<String>> with index 0
      // resolves to List. For wildcards, ? super X yields X and a bare ? yields its
      // Object upper bound.
      case p: ParameterizedType => resolveType(rawType(p.getActualTypeArguments.apply(index)), index)
      case w: WildcardType => {
        val lowerBounds = w.getLowerBounds
        val upperBounds = w.getUpperBounds
        if (lowerBounds.nonEmpty) {
          resolveType(rawType(lowerBounds.apply(index)), index)
        } else if (upperBounds.nonEmpty) {
          resolveType(rawType(upperBounds.apply(index)), index)
        } else None
      }
      // A raw class is the answer as it stands, so a getter returning a raw List gives List itself
      // rather than an element type.
      case c: Class[_] => Some(c)
      case _ => None
    }

    /**
     * Strips type arguments so the recursion sees a class, e.g. Map<K,V> becomes Map.
     */
    private def rawType(t: java.lang.reflect.Type): java.lang.reflect.Type = t match {
      case p: ParameterizedType => p.getRawType
      case other => other
    }

    override def schema: Option[Schema] = if (sval != null && sval.isDefined) Some(sval.get.evaluate) else None
  }

  /**
   * Open destinations, innermost on top. Starting an object or array pushes; ending it, and
   * finishing each key, pops.
   */
  val entry: mutable.Stack[Entry] = new mutable.Stack[Entry]()
  /**
   * Set only when a value is finished while the stack is empty and no root exists yet; later
   * writes with an empty stack are ignored.
   */
  var root: Entry = null

  /**
   * For a scalar root, a schema class converts the value to that class where possible and
   * otherwise keeps it. Numbers are then unwrapped with underlying(), zoned date-times become
   * Calendar and other temporals Date. Any other root returns its value as built.
   */
  override def result: Any = {
    root match {
      case se: SimpleEntry => {
        var simpleValue = se.value()
        if (se.schema.isDefined && se.schema.get.`class`.isDefined) {
          simpleValue = JavaDataConverter.to(simpleValue, None, loader.loadClass(se.schema.get.`class`.get)).getOrElse(simpleValue)
        }
        simpleValue match {
          case n: spire.math.Number => n.underlying()
          case time: org.threeten.bp.ZonedDateTime => {
            JavaDataConverter.to(time, None, classOf[java.util.Calendar]).get
          }
          case time: org.threeten.bp.temporal.Temporal => {
            JavaDataConverter.to(time, None, classOf[java.util.Date]).get
          }
          case other => other
        }
      }
      case other: Entry => other.value()
    }
  }

  /**
   * Hands a finished entry's value to the entry on top through putValue, or makes it the root when
   * nothing is open.
   */
  private def write(item: Entry): Unit = {
    if (entry.isEmpty && root == null) {
      root = item
    } else if (entry.nonEmpty) {
      entry.top.putValue(item.value())
    }
  }

  /**
   * Chooses the destination for one key by what the enclosing object holds. A Map gets a MapEntry
   * under the local name; type arguments are erased, so any Map matches. Anything else is treated
   * as a bean and gets a BeanPropertyEntry for the property with that name.
   */
  private def key(location: LocationCapable, qname: QualifiedName, schema: Option[Value[Schema]])(implicit ctx: EvaluationContext): Unit = {
    val o = entry.top.value()
    o match {
      case map: util.Map[String, Any] => entry.push(new MapEntry(location, qname.name, map, schema))
      case other => {
        val propertyDescriptor: PropertyDefinition = getPropertyDescriptor(qname, other)
        entry.push(new BeanPropertyEntry(location, propertyDescriptor, other, schema))
      }
    }
  }

  /**
   * Generic argument of the top entry; only a bean property can supply one.
   */
  def getParentGeneric(index: Int): Option[Class[_]] = {
    if (entry.nonEmpty) {
      entry.top.genericType(index)
    } else None
  }

  /**
   * The definition is looked up from the bean's runtime class, not from a declared type.
   */
  def getPropertyDescriptor(qname: QualifiedName, bean: Any): PropertyDefinition = {
    val definition: BeanDefinition = JavaBeanHelper.getBeanDefinition(bean.getClass)
    definition.getProperty(qname.name)
  }

  /**
   * When the enclosing type is a Java array, the container is an ArrayEntry of calculateClass's
   * result. Otherwise an instantiable class must be a Collection, or MetadataMissingException is
   * raised, and it is created with its no-arg constructor; anything else gets an ArrayList.
   * Example: a String[] property gives an ArrayEntry of String, a List property gives ArrayList,
   * and a Set or Object property falls back to ArrayList.
   */
  private def startArray(location: LocationCapable, schema: Option[Value[Schema]])(implicit ctx: EvaluationContext): Unit = {
    val clazz = calculateClass(schema)
    val arrayEntry: Entry = if (isArrayType) {
      if (!clazz.isDefined) {
        throw new MetadataMissingException(location.location, "class")
      }
      new ArrayEntry(location, clazz.get, schema)
    } else if (clazz.isDefined && canCreateInstance(clazz.get)) {
      if (!classOf[util.Collection[Any]].isAssignableFrom(clazz.get)) {
        throw new MetadataMissingException(location.location, "class")
      }
      new ListEntry(location, clazz.get.newInstance().asInstanceOf[util.Collection[Any]], schema, getParentGeneric(0))
    } else {
      new ListEntry(location, new util.ArrayList[Any](), schema, getParentGeneric(0))
    }
    entry.push(arrayEntry)
  }

  /**
   * True when the entry on top expects a Java array, e.g. a property declared as int[].
   */
  def isArrayType: Boolean = {
    entry.nonEmpty && entry.top.entryType().isArray
  }

  /**
   * A class named in the schema wins and is loaded with the schema value as error location.
   * Otherwise the top entry's type decides: an array type yields its component, exactly
   * java.util.List yields ArrayList, and any other type is returned as is. Returns None only when
   * the stack is empty and the schema names no class.
   */
  def calculateClass(schema: Option[Value[Schema]])(implicit ctx: EvaluationContext): Option[Class[_]] = {
    val className = if (schema != null && schema.isDefined) schema.get.evaluate.`class` else None
    if (className.isDefined) {
      Some(loadClass(className.get, schema.get))
    } else {
      if (entry.nonEmpty) {
        val entryType = entry.top.entryType()
        if (entryType.isArray) {
          Some(entryType.getComponentType)
        } else if (entryType == classOf[util.List[Any]]) {
          Some(classOf[util.ArrayList[Any]])
        } else {
          Some(entryType)
        }
      } else {
        None
      }
    }
  }

  /**
   * Primitive names map to the primitive classes, e.g. int gives int.class, because Class.forName
   * does not load them. Other names are loaded and initialized through loader, and any failure
   * becomes ClassNotFoundException carrying the location and the name.
   */
  def loadClass(className: String, location: LocationCapable): Class[_] = {
    className match {
      case "short" => classOf[Short]
      case "int" => classOf[Int]
      case "long" => classOf[Long]
      case "float" => classOf[Float]
      case "double" => classOf[Double]
      case "byte" => classOf[Byte]
      case "char" => classOf[Char]
      case "boolean" => classOf[Boolean]
      case _ => try {
        Class.forName(className, true, loader)
      } catch {
        case _: Exception => throw new ClassNotFoundException(location.location, className)
      }
    }
  }

  /**
   * Pops the finished array and delivers it to the enclosing entry or to root.
   */
  private def endArray(location: LocationCapable): Unit = {
    write(entry.pop())
  }

  /**
   * Java values pass through, iterators are wrapped, arrays and objects open an entry, write their
   * members into it and close it, ranges become arrays, and everything else is written as a
   * scalar. A value matching several types takes the first matching case.
   */
  override def writeValue(theValue: Value[_])(implicit ctx: EvaluationContext): Unit = {
    theValue match {
      case jv: JavaValue[_] => {
        write(new JavaValueEntry(theValue, jv))
      }
      case _ => {
        val tpe = theValue.valueType
        tpe match {
          // Iterators are wrapped in a JavaWriterIterator holding the loader and context instead
          // of being drained here, and they carry no schema.
          case t: Type if t.isInstanceOf(JavaTypes.iteratorType) => {
            write(new ObjectEntry(theValue, new JavaWriterIterator(loader, ctx, ArrayType.coerce(theValue).evaluate), None))
          }
          case t: Type if t.isInstanceOf(ArrayType) => {
            startArray(theValue, theValue.schema)
            ArrayType.coerce(theValue).evaluate.foreach(arrayItem => writeValue(arrayItem))
            endArray(theValue)
          }
          case t: Type if t.isInstanceOf(RangeType) => {
            // Re-dispatched as an array, so a range ends up as a list or Java array like any other
            // array.
            writeValue(ArrayType.coerce(theValue))
          }
          case t: Type if t.isInstanceOf(ObjectType) => {
            startObject(theValue, theValue.schema)
            // each key pushes a property entry that receives the value and is then discarded
            ObjectType.coerce(theValue).evaluate.foreach(kv => {
              // The key value serves as error location, its evaluation gives the qualified name,
              // and its schema applies to the property's value.
              val ekv = kv.evaluate
              key(ekv._1, ekv._1.evaluate, ekv._1.schema)
              writeValue(ekv._2)
              entry.pop()
            })
            endObject(theValue)
          }
          case _ => {
            // Scalars never open an entry; they are written straight to the top entry or become
            // the root.
            write(new SimpleEntry(theValue.materialize))
          }
        }
      }
    }
  }

  /**
   * Creates the target of an object value: the schema's class if one is named, else the enclosing
   * entry's type if canCreateInstance allows it, else a LinkedHashMap, which keeps keys in
   * insertion order. newInstance needs an accessible no-arg constructor, and abstract classes fail
   * with CannotInstantiateException. At root level with no schema class, the result is a map.
   */
  private def startObject(location: LocationCapable, schema: Option[Value[Schema]])(implicit ctx: EvaluationContext): Unit = {
    val className = if (schema != null && schema.isDefined) schema.get.evaluate.`class` else None

    val item: Any = if (className.isDefined) {
      val clazz: Class[_] = loadClass(className.get, location)
      try {
        clazz.newInstance()
      } catch {
        case _: InstantiationException => throw new CannotInstantiateException(location.location, clazz.toString)
      }
    } else if (entry.nonEmpty && canCreateInstance(entry.top.entryType())) {
      val clazz: Class[_] = entry.top.entryType()
      try {
        clazz.newInstance()
      } catch {
        case _: InstantiationException => throw new CannotInstantiateException(location.location, clazz.toString)
      }
    } else {
      new util.LinkedHashMap()
    }

    entry.push(new ObjectEntry(location, item, schema))
  }

  /**
   * Narrows values bound for untyped targets. Whole numbers take the smallest of Int, Long or
   * BigInt that fits, e.g. 42 gives Int and 3000000000 gives Long; fractions become Double when
   * within its range, else BigDecimal. Zoned date-times and offset times become Calendar, local
   * date-times and dates become Date, and any other temporal becomes its toString text, so the
   * specific cases must precede Temporal.
   */
  def toJavaValue(value: Any, schema: Option[Value[Schema]])(implicit ctx: EvaluationContext): Any = {
    val s = schema match {
      case Some(sc) => Option(sc.evaluate)
      case _ => None
    }

    value match {
      case n: spire.math.Number => {
        if (n.isWhole()) {
          if (n.canBeInt) {
            n.toInt
          } else if (n.canBeLong) {
            n.toLong
          } else {
            n.toBigInt
          }
        } else {
          if (n.withinDouble) {
            n.toDouble
          } else {
            n.toBigDecimal
          }
        }
      }
      case _: org.threeten.bp.ZonedDateTime => JavaDataConverter.to(value, s, classOf[java.util.Calendar]).get
      case _: org.threeten.bp.LocalDateTime => JavaDataConverter.to(value, s, classOf[java.util.Date]).get
      case _: org.threeten.bp.LocalDate => JavaDataConverter.to(value, s, classOf[java.util.Date]).get
      case _: org.threeten.bp.OffsetTime => JavaDataConverter.to(value, s, classOf[java.util.Calendar]).get
      case t: org.threeten.bp.temporal.Temporal => t.toString
      case _ => value
    }
  }

  /**
   * Excludes interfaces, Object and synthetic classes. Abstract classes pass this check and fail
   * only when instantiated.
   */
  def canCreateInstance(entryType: Class[_]): Boolean = !entryType.isInterface() && entryType != classOf[java.lang.Object] && !entryType.isSynthetic()

  /**
   * Pops the finished object and delivers it to the enclosing entry or to root.
   */
  private def endObject(location: LocationCapable): Unit = {
    write(entry.pop())
  }
}
