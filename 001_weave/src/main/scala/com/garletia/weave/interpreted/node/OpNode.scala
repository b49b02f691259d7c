package com.garletia.weave.interpreted.node

import com.garletia.weave.interpreted.ExecutionContext
import com.garletia.weave.model.types.Type
import com.garletia.weave.model.values.Value
import com.garletia.weave.runtime.exception.UnexpectedOperationTypesException
import com.garletia.weave.runtime.operator.Operator

trait OpNode extends ValueNode[Any] {

  var cachedOperator: Option[Operator] = None

  override def doExecute(implicit ctx: ExecutionContext): Value[Any] = {
    val values: Array[Value[Any]] = doEvaluate
    if (cachedOperator.isDefined) {
      val operator: Operator = cachedOperator.get
      // A cached operator is reused only when every parameter type accepts its value; otherwise a
      // full search runs.
      if (validateOperator(operator, values)) {
        ctx.notificationManager.preOperationExecution(this, operator, values, ctx)
        return operator.evaluate(values, this)
      }
    }
    val matchedOp: Option[Operator] = findMatchingOperator(values)
    matchedOp match {
      case Some(op) => {
        ctx.notificationManager.preOperationExecution(this, op, values, ctx)
        val result: Value[Any] = op.evaluate(values, this)
        // The cache is updated only after evaluate returns, so a throwing operator leaves the
        // previous cache in place.
        cachedOperator = matchedOp
        //TODO: revalidate result type here?? I believe so... can be an overhead?
        return result
      }
      case _ =>
    }

    //TODO: Revise this. I don't know if we want to materialize or lazy pull the values
    val materializedValues = values.map(_.materialize)
    if(cachedOperator.isDefined) {
      try {
        return executeWithRequiredCoercions(materializedValues, cachedOperator.get)
      } catch {
        // A failed coercion with the cached operator is swallowed so auto-coercion can pick
        // another operator.
        case e: Exception =>
      }
    }

    doExecuteAutoCoercion(materializedValues)
  }

  def doEvaluate(implicit ctx: ExecutionContext): Array[Value[Any]]

  def doExecuteAutoCoercion(materializedValues: Array[Value[Any]])(implicit ctx: ExecutionContext) = {
    val valueTypes: Array[Type] = materializedValues.map(v => v.valueType)
    val weigths: Array[Int] = valueTypes.map(_.weight)
    // Rank candidates by weight distance first and then by the number of type mismatches
    val sortedOperators: Array[Operator] = operators.map(operator => {
      val types = operator.types
      val operatorWeigths = types.map(_.weight)
      // This sums the absolute difference of each pair of weights; operator weights 2,3 against
      // value weights 1,1 give 3.
      val distance: Double = operatorWeigths.zip(weigths).map(v => Math.abs(v._1 - v._2)).sum
      var miss = 0
      types.zip(valueTypes).foreach(t => {
        if (!t._1.isInstanceOf(t._2)) {
          miss = miss + 1
        }
      })
      (operator, distance, miss)
    }).sortBy(_._2).sortBy(_._3).map(_._1)
    // The second sort is stable, so fewest mismatches wins and distance only breaks ties.
    findMatchingOperator(materializedValues, sortedOperators, coerce = true) match {
      case Some(op) =>
        cachedOperator = Some(op)
        executeWithRequiredCoercions(materializedValues, op)
      case None =>
        throw new UnexpectedOperationTypesException(location(), name, valueTypes, sortedOperators.map(o => o.types))
    }
  }

  def executeWithRequiredCoercions(values: Array[Value[Any]], op: Operator)(implicit ctx: ExecutionContext) = {
    val coercedValues = values.zipWithIndex.map {
      case (value, index) =>
        val expectedType = op.types(index)
        if (expectedType.accepts(value)) {
          value
        } else {
          expectedType.coerce(value)
        }
    }
    // The notification receives both the original and the coerced values.
    ctx.notificationManager.operationExecutionWithCoercion(this, op, values, coercedValues, ctx)
    op.evaluate(coercedValues, this)
  }

  def findMatchingOperator(values: Array[Value[Any]], operatorsList: Array[_ <: Operator] = operators, coerce: Boolean = false)(implicit ctx: ExecutionContext): Option[Operator] = {
    val valueTypes: Array[Type] = values.map(v => v.valueType)
    operatorsList find (operator => {
      var matches = true
      val types: Array[_ <: Type] = operator.types
      var i = 0
      // Only the operator's own arity is checked, so extra values are ignored and too few values
      // throw.
      while (types.length > i && matches) {
        val expectedType: Type = types(i)
        val actualType: Type = valueTypes(i)
        if (!actualType.isInstanceOf(expectedType)) {
          if (coerce) {
            try {
              // The coerced value is discarded; this only checks that coercion does not throw, and
              // executeWithRequiredCoercions coerces again.
              expectedType.coerce(values(i))
            }
            catch {
              case _: Exception => matches = false
            }
          } else {
            matches = false
          }
        }
        i = i + 1
      }
      matches
    })
  }

  /**
    * This method is used to validate if an [[Operator]] cached is valid for the provided execution values.
    * @param operator An operator that was resolved before to handle the operation.
    * @param values The values of the operation.
    * @param ctx The execution context.
    * @return true if every type of the operator accepts the corresponding value.
    */
  def validateOperator(operator: Operator, values: Array[Value[Any]])(implicit ctx: ExecutionContext) = {
    operator.types.indices.forall((index: Int) => operator.types(index).accepts(values(index)))
  }

  val operators: Array[_ <: Operator]

  val name: String

  /**
   * reduce throws when operators is empty.
   */
  override def toString(): String = {
    //TODO: use common patterns to improve toString spacing!
    name + ":" + "\n\t*" + operators
      .map(op => op.getClass.getSimpleName + s"(${op.types.mkString(",")})")
      .reduce(_ + "\n\t*" + _)
  }
}
