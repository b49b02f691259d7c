package com.garletia.weave.model.values

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types._

trait FunctionValue extends Value[Seq[Value[_]] => Value[_]] {

  type T = Seq[Value[_]] => Value[_]

  var name: Option[String] = None

  override def valueType(implicit ctx: EvaluationContext): Type = FunctionType

  override def materialize(implicit ctx: EvaluationContext): Value[T] = this

  def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_]

  /**
   * The same call for callers holding the arguments in a sequence; the dummy parameter only tells
   * the two apart after erasure.
   */
  def call(args: Seq[Value[_]])(implicit ctx: EvaluationContext, d: DummyImplicit): Value[_] = call(args: _*)

  def isOverloaded: Boolean = overloads.nonEmpty

  def overloads: Seq[FunctionValue] = Seq()

  /**
   * Unnamed functions are labelled by their parameters, e.g. parameters a and b with types X and Y
   * give "AnonymousFunction(a:X,b:Y)".
   */
  def label: String = name.getOrElse(s"AnonymousFunction(${parameters.map { param => s"${param.name}:${param.wtype}" }.mkString(",")})")

  def parameters(): Seq[FunctionParameter]

  def parameters(index: Int): FunctionParameter = parameters()(index)

  /**
   * Functions are never similar to any value, not even to themselves.
   */
  override def isSimilarTo(compareTo: Value[_])(implicit ctx: EvaluationContext): Boolean = false

  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): spire.math.Number = throw new UnableToCompareException(location(), FunctionType)

  override def evaluate(implicit ctx: EvaluationContext): Seq[Value[_]] => Value[_] = call

  def accepts(values: Array[Value[Any]])(implicit ctx: EvaluationContext): Boolean = {
    val expectedTypes = parameters.map(_.wtype)
    Types.validate(expectedTypes, values)
  }
}

trait ValueProvider {
  def value(): Value[_]
}

object ValueProvider {
  /**
   * The argument is by-name, so the expression runs again on every value() call and nothing is
   * cached.
   */
  def apply(valueProvider: => Value[_]): ValueProvider = new ValueProvider {
    override def value(): Value[_] = valueProvider
  }

  /**
   * The same for a provider given as a function; the dummy parameter only tells the two apart after
   * erasure.
   */
  def apply(valueProvider: () => Value[_])(implicit d: DummyImplicit): ValueProvider = apply(valueProvider())
}

case class FunctionParameter(name: String, wtype: Type = AnyType, value: Option[ValueProvider] = None)
