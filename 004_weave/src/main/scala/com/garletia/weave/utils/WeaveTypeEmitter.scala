/*
 * Renders a WeaveType tree as a readable type signature string. toString creates a fresh
 * StringCodeWriter, passes it to generate, and returns the writer's accumulated text. generate
 * matches on each node, prints its label, and recurses into any child types. Reference types are
 * replaced by their resolved target. A per-thread set of references on the current expansion path
 * stops cyclic references from recursing forever.
 */
package com.garletia.weave.utils

import com.garletia.weave.codegen.StringCodeWriter
import com.garletia.weave.parser.ast.QName
import com.garletia.weave.ts._

import scala.collection.mutable

object WeaveTypeEmitter {

  /**
   * ThreadLocal gives each thread its own set, so concurrent toString calls never share
   * in-progress entries. Membership depends on ReferenceType equality.
   */
  private val expandingRefs = new ThreadLocal[mutable.Set[ReferenceType]] {
    override def initialValue(): mutable.Set[ReferenceType] = mutable.Set[ReferenceType]()
  }

  /**
   * Example: ArrayType wrapping a StringType prints "Array(", then "String", then ")", giving
   * "Array(String)".
   */
  def toString(wtype: WeaveType) : String = {
    val builder = new StringCodeWriter

    generate(wtype, builder)

    builder.codeContent
  }

  private def generate(wtype : WeaveType, builder: StringCodeWriter): Unit = {
    wtype match {
      case ObjectType(properties) => {
        builder.print("Object(")
        // An empty object prints "Object()", and indentation is left unchanged because indent and
        // dedent are paired only inside this branch.
        if(!properties.isEmpty) {
          builder.indent()
          properties.zipWithIndex.foreach {
            case (prop, index) => {
              // The separator goes before every property except the first, so no trailing comma
              // appears.
              if(index > 0) {
                builder.printSpace(",")
              }
              generate(prop, builder)
            }
          }
          builder.dedent()
        }
        builder.print(")")
      }
      case KeyValuePairType(key, value, optional) => {
        builder.print("(")
        generate(key, builder)
        // The optional marker follows the key and comes before the colon.
        if(optional) {
          builder.print("?")
        }
        builder.printSpace(":")

        generate(value, builder)
        builder.print(")")
      }
      case KeyType(name, attrs) => {
        generate(name, builder)
        // Attributes are printed only when present, as a parenthesised list after the key name.
        if(!attrs.isEmpty) {
          builder.print(" @(")
          attrs.zipWithIndex.foreach {
            case (attr, index) => {
              if (index > 0) {
                builder.printSpace(",")
              }
              generate(attr, builder)
            }
          }
          builder.print(")")
        }
      }
      case NameValuePairType(name, value, _) => {
        generate(name, builder)
        builder.print(": ")
        generate(value, builder)
      }
      case NameType(value) => {
        // A NameType with no value prints the generic "Name". With a namespace, the namespace and
        // local name are joined by "#".
        if(value.isDefined) {
          if(value.get.ns.isDefined) {
            builder.print(value.get.ns.get)
            builder.print("#")
          }
          builder.print(value.get.name)
        } else {
          builder.print("Name")
        }
      }
      case ArrayType(of) => {
        builder.print("Array(")
        generate(of, builder)
        builder.print(")")
      }
      // Members are joined by " | " without enclosing parentheses, so an empty union prints
      // nothing.
      case UnionType(of) =>
        of.zipWithIndex.foreach {
          case (item, index) => {
            if(index > 0) {
              builder.print(" | ")
            }
            generate(item, builder)
          }
        }
      case StringType(_) =>
        builder.print("String")
      case AnyType() =>
        builder.print("Any")
      case BooleanType(_) =>
        builder.print("Boolean")
      case NumberType(_) =>
        builder.print("Number")
      case RangeType() =>
        builder.print("Range")
      case RegexType() =>
        builder.print("Regex")
      case NullType() =>
        builder.print("Null")
      case DateTimeType() =>
        builder.print("DateTime")
      case LocalDateTimeType() =>
        builder.print("LocalDateTime")
      case LocalDateType() =>
        builder.print("LocalDate")
      case LocalTimeType() =>
        builder.print("LocalTime")
      case TimeType() =>
        builder.print("Time")
      case TimeZoneType() =>
        builder.print("TimeZone")
      case PeriodType() =>
        builder.print("Period")
      case BinaryType() =>
        builder.print("Binary")
      case TypeParameter(name, baseType) =>
        builder.print(name)
        // With no base type, only the parameter name is printed.
        baseType match {
          case Some(bt) =>
            builder.print(" is ")
            generate(bt, builder)
          case None =>
        }
      // Only argument names, argument types and the return type are printed. The other three
      // fields are ignored.
      case FunctionType(args, returnType, _, _, _) => {
        builder.print("(")
        args.zipWithIndex.foreach {
          case (item, index) => {
            if(index > 0) {
              builder.print(", ")
            }
            builder.print(item.name).printSpace(":")
            generate(item.wtype, builder)
          }
        }
        builder.printSpace(")")
        builder.printSpace("=>")
        generate(returnType, builder)
      }
      case TypeType(t) => {
        builder.print("Type(")
        generate(t, builder)
        builder.print(")")
      }
      case UnknownType() =>
        builder.print("Unknown")
      case NamespaceType(_, _) =>
        builder.print("Namespace")
      case DynamicReturnType(_, _, _, _) =>
        builder.print("DynReturn")
      // The resolved type is emitted in place of the reference, so the output shows the target's
      // structure; a reference already being expanded prints its class's simple name instead.
      case r : ReferenceType => {
        val expanding = expandingRefs.get()
        if(expanding.contains(r)) {
          builder.print(wtype.getClass.getSimpleName)
        } else {
          expanding += r
          // The finally removes r even if resolveType throws. Otherwise a stale entry would make
          // later calls on this thread print the class name instead of expanding r.
          try generate(r.resolveType(), builder) finally expanding -= r
        }
      }
      // Any type not matched above falls back to its runtime class's simple name.
      case _ =>
        builder.print(wtype.getClass.getSimpleName)
    }
  }

  /**
   * Prints only the local name and drops the namespace, unlike the NameType case.
   */
  def printQName(builder: StringCodeWriter, name: QName) = {
    builder.print(name.name)
  }

}
