package com.garletia.weave.interpreted.node.structure

import com.garletia.weave.interpreted.node.{AstNode, NameSlot, ValueNode}
import com.garletia.weave.interpreted.{ExecutionContext, Frame}
import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.{AnyType, Type}
import com.garletia.weave.model.values.{FunctionParameter, FunctionValue, Value, ValueProvider}
import com.garletia.weave.parser.location.{Location, LocationCapable}
import com.garletia.weave.runtime.exception.{NotEnoughArgumentsException, TooManyArgumentsException}

/**
  * Functions are considered as values in DataWeave.
  * @param args parameters of the function.
  * @param body represents the function body.
  */
class FunctionNode(args : Seq[FunctionParameterNode], body : ValueNode[_]) extends ValueNode[Seq[Value[_]] => Value[_]] with Product2[Seq[FunctionParameterNode], ValueNode[_]] {
  override def _1: Seq[FunctionParameterNode] = args

  override def _2: ValueNode[_] = body

  /**
   * The active frame is captured with the value, so the body later runs against the scope where
   * the function was defined.
   */
  override protected def doExecute(implicit ctx: ExecutionContext): Value[Seq[Value[_]] => Value[_]] = new InterpretedFunctionValue(args, body, this, ctx.activeFrame(), ctx)
}

/**
 * A parameter: its variable, the type its argument is coerced to and the value used when the
 * argument is missing.
 */
class FunctionParameterNode(val variable: NameSlot, val wtype: Type = AnyType, val defaultValue: Option[ValueNode[_]] = None) extends AstNode

class InterpretedFunctionValue(params: Seq[FunctionParameterNode], body: ValueNode[_], node: LocationCapable, frame: Frame, definingContext: ExecutionContext) extends FunctionValue {

  override def parameters(): Seq[FunctionParameter] =
    params.map(p => FunctionParameter(p.variable.name, p.wtype, p.defaultValue.map(default => ValueProvider(default.execute(definingContext)))))

  /**
   * Missing arguments take the parameters' default values, the leading ones when the first
   * parameter has a default, else the trailing ones; each argument is coerced to its
   * parameter's type when that type does not accept it as it is, and materialized, as the body may
   * read it more than once. The body runs in a child of the frame captured when the function was
   * created.
   */
  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = {
    val executionContext = ctx match {
      case ec: ExecutionContext => ec
      case _ => definingContext
    }
    if (args.size > params.size) {
      throw new TooManyArgumentsException(location(), args.size, parameters())
    }
    val missing = if (params.headOption.exists(_.defaultValue.isDefined)) params.size - args.size else 0
    val values = params.zipWithIndex.map {
      case (param, index) =>
        val arg: Value[_] = if (index >= missing && index - missing < args.size) args(index - missing) else param.defaultValue match {
          case Some(default) => default.execute(executionContext)
          case None => throw new NotEnoughArgumentsException(location(), args.size, parameters())
        }
        val coerced: Value[_] = if (param.wtype.accepts(arg)) arg else param.wtype.coerce(arg)
        (param.variable.slot, coerced.materialize(executionContext))
    }
    executionContext.pushFrame(frame.child(values, node))
    try {
      body.execute(executionContext)
    } finally {
      executionContext.dropFrame()
    }
  }

  override def location(): Location = node.location()
}

/**
 * The overloads of a %function, as one function value.
 */
class OverloadedFunctionNode(functions: Seq[FunctionNode]) extends ValueNode[Seq[Value[_]] => Value[_]] {

  override protected def doExecute(implicit ctx: ExecutionContext): Value[Seq[Value[_]] => Value[_]] =
    new OverloadedInterpretedFunctionValue(functions.map(_.execute.asInstanceOf[FunctionValue]), this)

  override def productArity: Int = functions.length

  override def productElement(n: Int): Any = functions(n)
}

/**
 * Calls the first overload taking this many arguments whose parameter types accept them as they
 * are; when none does, the first one taking this many arguments, which coerces them.
 */
class OverloadedInterpretedFunctionValue(functions: Seq[FunctionValue], node: LocationCapable) extends FunctionValue {

  override def overloads: Seq[FunctionValue] = functions

  override def parameters(): Seq[FunctionParameter] = functions.head.parameters()

  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = {
    val exactArity = functions.filter(_.parameters().size == args.size)
    val sameArity = if (exactArity.nonEmpty) exactArity else functions.filter(_.parameters().size >= args.size)
    val exact = sameArity.find(f => f.parameters().zip(args).forall { case (param, arg) => param.wtype.accepts(arg) })
    exact.orElse(sameArity.headOption).getOrElse(functions.head).call(args: _*)
  }

  override def location(): Location = node.location()
}
