/*
 * Defines named predicates that test a runtime Value by its type or evaluated content, answering
 * false for any value they do not handle. Trait.apply looks a trait up by its key in traitMap and
 * takes a parse Location so an unknown name can be reported. Each accepts call may evaluate the
 * value under the implicit EvaluationContext before inspecting it.
 */
package com.garletia.weave.model.traits

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.{ArraySeq, NameSeq, ObjectSeq}
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.Value
import com.garletia.weave.module.exception.InternalErrorException
import com.garletia.weave.parser.location.Location
import org.threeten.bp.LocalDate
import org.threeten.bp.chrono.ChronoZonedDateTime
import spire.math.Number

trait Trait {
  def name: String

  /**
   * Prints the colon-prefixed name, e.g. ":even", whereas traitMap keys carry no colon.
   */
  override def toString(): String = name

  def accepts(value: Value[_])(implicit ctx: EvaluationContext): Boolean
}

object Trait {
  val traitMap: Map[String, Trait] = Map(
    "empty" -> EmptyTrait,
    "blank" -> BlankTrait,
    "even" -> EvenTrait,
    "odd" -> OddTrait,
    "integer" -> IntegerTrait,
    "decimal" -> DecimalTrait,
    "leapYear" -> LeapYearTrait
  )

  /**
   * Keys have no leading colon, so "even" resolves to EvenTrait but ":even" throws
   * InternalErrorException at the given location.
   */
  def apply(traitName: String, location: Location): Trait = {
    traitMap.getOrElse(traitName, throw new InternalErrorException(location, s"Unknown trait ${traitName}"))
  }
}

object EmptyTrait extends Trait {
  override def name: String = ":empty"

  /**
   * The type is checked before evaluating so each cast matches it; strings, arrays, objects and
   * attributes qualify when they hold no elements, and every other type is rejected.
   */
  override def accepts(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    val tpe = value.valueType
    tpe match {
      case (stringType) if (stringType.isInstanceOf(StringType)) => value.evaluate.asInstanceOf[String].isEmpty
      case (arrayType) if (arrayType.isInstanceOf(ArrayType)) => value.evaluate.asInstanceOf[ArraySeq].isEmpty
      case (objectType) if (objectType.isInstanceOf(ObjectType)) => value.evaluate.asInstanceOf[ObjectSeq].isEmpty
      case (attrType) if (attrType.isInstanceOf(AttributesType)) => value.evaluate.asInstanceOf[NameSeq].isEmpty
      case _ => false
    }
  }
}

object BlankTrait extends Trait {
  override def name: String = ":blank"

  override def accepts(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    value.valueType match {
      // Trimming makes whitespace-only strings such as "  " blank as well as the empty string.
      case stringType if stringType.isInstanceOf(StringType) => value.evaluate.asInstanceOf[String].trim.isEmpty
      case _ => false
    }
  }
}

object EvenTrait extends Trait {
  override def name: String = ":even"

  override def accepts(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    value.valueType match {
      // A fraction leaves a nonzero remainder, so 2.5 is rejected because 2.5 % 2 is 0.5.
      case numberType if numberType.isInstanceOf(NumberType) => val numberValue: Number = value.evaluate.asInstanceOf[Number]
        val number = numberValue % Number(2)
        number == Number(0)
      case _ => false
    }
  }
}

object OddTrait extends Trait {
  override def name: String = ":odd"

  override def accepts(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    value.valueType match {
      case numberType if numberType.isInstanceOf(NumberType) => val numberValue: Number = value.evaluate.asInstanceOf[Number]
        val number = numberValue % Number(2)
        // isWhole is needed because a fraction also leaves a nonzero remainder: 2.5 % 2 is 0.5 yet
        // 2.5 is rejected, while 3 % 2 is 1 and passes.
        numberValue.isWhole && number != Number(0)
      case _ => false
    }
  }
}

object IntegerTrait extends Trait {
  override def name: String = ":integer"

  override def accepts(value: Value[_])(implicit ctx: EvaluationContext): Boolean =
    value.valueType match {
      case numberType if numberType.isInstanceOf(NumberType) =>
        val numberValue: Number = value.evaluate.asInstanceOf[Number]
        numberValue.isWhole
      case _ => false
    }
}

object DecimalTrait extends Trait {
  override def name: String = ":decimal"

  override def accepts(value: Value[_])(implicit ctx: EvaluationContext): Boolean =
    value.valueType match {
      case numberType if numberType.isInstanceOf(NumberType) =>
        val numberValue: Number = value.evaluate.asInstanceOf[Number]
        // Any number with a fractional part passes, e.g. 1.5, while 2 is rejected.
        !numberValue.isWhole
      case _ => false
    }
}

object LeapYearTrait extends Trait {
  override def name: String = ":leapYear"

  override def accepts(value: Value[_])(implicit ctx: EvaluationContext): Boolean =
    // Matches on the evaluated value, not valueType; the erased type argument lets any
    // ChronoZonedDateTime match, and its local date decides.
    value.evaluate match {
      case v: ChronoZonedDateTime[LocalDate @unchecked] => v.toLocalDate.isLeapYear
      case v: LocalDate => v.isLeapYear
      case _ => false
    }
}
