/*
 * Discovers and caches bean properties of classes by reflection. getBeanDefinition keeps one
 * BeanDefinition per class in a shared concurrent map; each definition hands out
 * PropertyDefinitions by name and, on the first getAllProperties call, scans public instance
 * get/is/set methods of the class and its superclasses. NameGenerator turns accessor suffixes into
 * property names, leaving names like URL unchanged.
 */
package com.garletia.weave.module.pojo.reader

import java.lang.reflect.Modifier
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

import com.garletia.weave.module.pojo.reader.BeanConstants._

import scala.annotation.tailrec
import collection.mutable

object JavaBeanHelper {

  val cache = new ConcurrentHashMap[Class[_], BeanDefinition](16, 0.9f, 1)

  def getBeanDefinition(clazz: Class[_]): BeanDefinition = {
    var definition: BeanDefinition = cache.get(clazz)
    if (definition == null) {
      // Re-reading after putIfAbsent makes racing callers share whichever definition was stored
      // first; a losing one is discarded.
      cache.putIfAbsent(clazz, new BeanDefinition(clazz))
      definition = cache.get(clazz)
    }
    definition
  }

}

class BeanDefinition(val clazz: Class[_]) {
  private val requestedCache = new mutable.HashMap[String, PropertyDefinition]()
  /**
   * Only names found by scanning accessors land here, and only these are returned by
   * getAllProperties; requestedCache holds names asked for directly.
   */
  private val cacheFromAccessors = new mutable.HashMap[String, PropertyDefinition]()
  private var fullyLoaded: Boolean = false

  def getProperty(name: String): PropertyDefinition = synchronized {
    // An accessor-derived definition takes precedence over one created by a direct request for the
    // same name.
    val maybeDefinition: Option[PropertyDefinition] = cacheFromAccessors.get(name).orElse(requestedCache.get(name))
    if (maybeDefinition.isEmpty) {
      val definition = new PropertyDefinition(name, clazz)
      requestedCache.put(name, definition)
      definition
    } else {
      maybeDefinition.get
    }
  }

  def getPropertyFromAccessors(name: String): PropertyDefinition = synchronized {
    val maybeDefinition = cacheFromAccessors.get(name)
    if (maybeDefinition.isEmpty) {
      val definition: PropertyDefinition = new PropertyDefinition(name, clazz)
      cacheFromAccessors.put(name, definition)
      definition
    } else {
      maybeDefinition.get
    }
  }

  def getAllProperties: Iterable[PropertyDefinition] = synchronized {
    if (fullyLoaded) {
      cacheFromAccessors.values
    } else {
      // loadFully calls getPropertyFromAccessors, which re-enters this object's lock; JVM monitors
      // are reentrant, so this does not block.
      loadFully(clazz)
      fullyLoaded = true
      cacheFromAccessors.values
    }
  }

  @tailrec
  final private def loadFully(clazz: Class[_]): Unit = {
    val declaredMethods = clazz.getDeclaredMethods
    declaredMethods.foreach(m => {
      val mods = m.getModifiers
      if (!Modifier.isPublic(mods)
        || Modifier.isNative(mods)
        || Modifier.isAbstract(mods)
        || Modifier.isStatic(mods)) {
      } else {
        val parameterCount: Int = m.getParameterTypes.length
        var name = m.getName
        // For example getFirstName with no parameters yields firstName, isActive yields active,
        // and setURL with one parameter yields URL.
        parameterCount match {
          case 0 =>
            if (name.startsWith(GET_PREFIX)) {
              name = NameGenerator.lowerJavaConvention(name.substring(GET_PREFIX.length))
              getPropertyFromAccessors(name)
            } else if (name.startsWith(IS_PREFIX)) {
              name = NameGenerator.lowerJavaConvention(name.substring(IS_PREFIX.length))
              getPropertyFromAccessors(name)

            }
          case 1 =>
            if (name.startsWith(SET_PREFIX)) {
              name = NameGenerator.lowerJavaConvention(name.substring(SET_PREFIX.length))
              getPropertyFromAccessors(name)
            }
          case _ =>
        }
      }
    })

    // Load information from super classes
    val superclass = clazz.getSuperclass
    // Stops before Object; getSuperclass also returns null for interfaces and primitives.
    if (superclass != null && classOf[Object] != superclass) {
      loadFully(superclass)
    }
  }
}

object BeanConstants {
  val GET_PREFIX = "get"
  val SET_PREFIX = "set"
  val IS_PREFIX = "is"
}

object NameGenerator {

  def capitalizeJavaConvention(name: String): String = {
    // Returns the name unchanged when empty, already capitalized, or its second letter is
    // uppercase, so xPos stays xPos and name becomes Name.
    if (name == null || name.length == 0 ||
      (name.length > 1 && Character.isUpperCase(name.charAt(1))) ||
      Character.isUpperCase(name.charAt(0))) {
      name
    } else {
      name.substring(0, 1).toUpperCase(Locale.ENGLISH) + name.substring(1)
    }
  }

  def lowerJavaConvention(name: String): String = {
    if (name == null || name.length == 0 || (name.length > 1 && Character.isUpperCase(name.charAt(1)))) {
      name
    } else {
      name.substring(0, 1).toLowerCase(Locale.ENGLISH) + name.substring(1)
    }
  }
}
