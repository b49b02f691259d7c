/*
 * Implements a callable function value: a call binds arguments to parameter slots, fills missing
 * trailing ones from defaults, and runs the body in a child of the frame given at construction,
 * pushed onto the evaluation context for that call.
 */
package com.garletia.weave.model.values

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.Frame
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.functions.{NotEnoughArgumentsException, TooManyArgumentsException}
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.parser.ast.capabilities.location.Location

class FunctionValueImpl(params : Seq[FunctionParameter], body : ValueNode[_], locationCapable : LocationCapable, contextFrame : Frame) extends FunctionValue {

  val indexedParameters : Seq[(FunctionParameter,Int)] = params.zipWithIndex

  override def location(): Location = locationCapable.location()

  override def parameters() : Seq[FunctionParameter] = params

  override def call(args: Value[_]*)(implicit ctx : EvaluationContext): Value[_] = {
    if(args.size > parameters().size) {
      throw new TooManyArgumentsException(location(), args.size, parameters())
    }
    val paramsWithIndex = parameters().zipWithIndex
    val argumentsWithDefaults : Seq[(Int, Value[_])] = paramsWithIndex.map{
      case (param,index) =>
        val slot : Int = param.variable.slot
        val defaultValue: Option[Value[_]] = param.defaultValue.map(_.execute)
        // With three parameters and two arguments, indices 0 and 1 take the arguments and index 2
        // must have a default.
        if (args.size > index) {
          slot -> args(index).materialize
        } else {
          defaultValue match {
            case Some(v) =>
              (slot, v.materialize)
            case None =>
              throw new NotEnoughArgumentsException(location(), args.length, parameters())
          }
        }
    }
    // The child is built from the constructor's frame rather than the caller's, so the body
    // resolves names against that frame.
    val frame = contextFrame.child(argumentsWithDefaults, locationCapable)
    try {
      ctx.pushFrame(frame)
      return body.execute
    } finally {
      ctx.dropFrame()
    }
  }
}
