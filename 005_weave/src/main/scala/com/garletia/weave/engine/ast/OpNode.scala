/*
 * Dispatches an operation node to one of its overloaded operators by the runtime types of its
 * evaluated operands. Resolution tries, in order: the operator cached from an earlier run, the
 * first operator whose parameter types match exactly, coerced execution with the cached operator,
 * and finally a ranking of all operators by weight distance and mismatch count. The chosen
 * operator is kept in a mutable field shared across executions of the node. Each path that
 * evaluates reports to the context's notification manager first.
 */
package com.garletia.weave.engine.ast

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.dynamic.UnexpectedOperationTypesException
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.types.Type
import com.garletia.weave.model.values.Value

trait OpNode extends ValueNode[Any] {

  /**
   * Set after a successful exact match or auto-coercion, so later executions of this node try it
   * first.
   */
  var cachedOperator : Option[Operator] = None

  override def doExecute(implicit ctx: EvaluationContext): Value[Any] = {
    val values: Array[Value[Any]] = doEvaluate
    // The cached operator is reused only when its parameter types accept every operand as is;
    // otherwise resolution starts over.
    if(cachedOperator.isDefined){
      val operator: Operator = cachedOperator.get
      if(validateOperator(operator, values)){
        ctx.notificationManager.preOperationExecution(this, operator, values, ctx)
        return operator.evaluate(values, this)
      }
    }
    val matchedOp = findMatchingOperator(values)
    if(matchedOp.isDefined) {
      val op: Operator = matchedOp.get
      ctx.notificationManager.preOperationExecution(this, op, values, ctx)
      val result = op.evaluate(values, this)
      cachedOperator = matchedOp
      result
    } else {
      val materializedValues = values.map(x => x.materialize(ctx))
      if(cachedOperator.isDefined){
        // With no exact match, the cached operator is tried with coercion first, and any exception
        // from coercing or evaluating leads to a full ranking.
        try{
          executeWithRequiredCoercions(materializedValues, cachedOperator.get)
        } catch {
          case e :Exception => // Fall back to auto coercion
            doExecuteAutoCoercion(materializedValues)
        }
      } else {
        doExecuteAutoCoercion(materializedValues)
      }
    }
  }

  def doEvaluate(implicit ctx: EvaluationContext): Array[Value[Any]]

  /**
   * Executes and caches the best-ranked operator whose operands can be coerced, or throws
   * UnexpectedOperationTypesException listing the value types and every operator's signature.
   */
  def doExecuteAutoCoercion(materializedValues: Array[Value[Any]])(implicit ctx: EvaluationContext) = {
    val valueTypes: Array[Type] = materializedValues.map(x => x.valueType)
    val weights: Array[Int] = valueTypes.map(valueType => valueType.weight)
    // Operators end up ordered by miss count, with ties kept in distance order because sortBy is
    // stable: A (distance 3, miss 1), B (1, 2), C (5, 0) become C, A, B.
    val sortedOperators: Array[Operator] = operators.map(operator => {
      val types: Array[Type] = operator.types
      val operatorWeights: Array[Int] = types.map(t => t.weight)
      // Sums the absolute difference of each pair of weights. For example, operator weights [2,3]
      // and value weights [1,1] give 3.
      val distance : Double = operatorWeights.zip(weights).map(v => Math.abs(v._1 - v._2)).sum
      // Number of operator parameter types that don't match the value types
      var miss = 0;
      types.zip(valueTypes).foreach(t => {
        if(!t._1.isInstanceOf(t._2)){
          miss += 1
        }
      })
      (operator, distance, miss)
    }).sortBy(v => v._2).sortBy(v => v._3).map(v => v._1)
    // Coercions here only probe; their results are discarded and redone in
    // executeWithRequiredCoercions.
    val matchedOpWithCoerce = findMatchingOperator(materializedValues, sortedOperators, true)
    if(matchedOpWithCoerce.isDefined){
      val op = matchedOpWithCoerce.get
      cachedOperator = Some(op)
      executeWithRequiredCoercions(materializedValues, op)
    } else {
      throw new UnexpectedOperationTypesException(location(), name, valueTypes, sortedOperators.map(op => op.types))
    }
  }

  /**
   * Keeps each value its parameter type accepts and coerces the rest; a coercion failure
   * propagates to the caller.
   */
  def executeWithRequiredCoercions(values: Array[Value[Any]], op: Operator)(implicit ctx: EvaluationContext): Value[_] = {
    val coercedValues: Array[Value[_]] = values.zipWithIndex.map(item => {
      val index: Int = item._2
      val value: Value[_] = item._1
      val expectedType: Type = op.types(index)
      if (expectedType.accepts(value)) {
        value
      } else {
        expectedType.coerce(value)
      }
    })
    ctx.notificationManager.operationExecutionWithCoercion(this, op, values, coercedValues, ctx)
    op.evaluate(coercedValues, this)
  }

  /**
   * Returns the first operator in list order whose types all match, or None. Only positions up to
   * the operator's type count are checked, so an operator with no types matches anything. In
   * coerce mode a position fails only if coercing its value throws.
   */
  def findMatchingOperator(values: Array[Value[Any]], operatorsList : Array[_ <: Operator] = operators, coerce: Boolean = false)(implicit ctx: EvaluationContext): Option[Operator] = {
    val valueTypes: Array[Type] = values.map(_.valueType)
    for (operator <- operatorsList) {
      var matchesTypes = true
      val types: Array[Type] = operator.types
      var index = 0
      while (types.length > index && matchesTypes) {
        val expectedType = types(index)
        val actualType: Type = valueTypes(index)
        if(!actualType.isInstanceOf(expectedType)){
          if(coerce){
            try{
              expectedType.coerce(values(index))
            } catch {
              case e: Exception =>
                matchesTypes = false
            }
          } else {
            matchesTypes = false
          }
        }
        index = index + 1
      }
      if (matchesTypes) {
        return Some(operator)
      }
    }
    None
  }

  /**
   * Checks values with accepts, unlike findMatchingOperator, which compares value types with
   * isInstanceOf.
   */
  def validateOperator(operator: Operator, values : Array[Value[Any]])(implicit ctx: EvaluationContext) : Boolean = {
    var matchesTypes = true
    val types: Array[Type] = operator.types
    var index = 0
    while (types.length > index && matchesTypes) {
      val expectedType = types(index)
      val actualValue: Value[Any] = values(index)
      if(!expectedType.accepts(actualValue)){
        matchesTypes = false
      }
      index = index + 1
    }
    matchesTypes
  }

  /**
   * Candidate overloads; their order decides the winner when several match exactly.
   */
  val operators: Array[_ <: Operator]

  val name: String

  override def toString(): String = s"$name:\n\t*${operators.map(op => s"${op.getClass.getSimpleName}(${op.types.mkString(",")})").reduce(_ + "\n\t*" + _) + ""}"
}

trait Operator {
  val types: Array[Type]

  def evaluate(values: Array[Value[_]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): Value[_]
}
