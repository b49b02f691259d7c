package com.garletia.weave.ts

object TraitPatternTypeResolver extends WeaveTypeResolver{

  override def execute(node : TypeNode, ctx: WeaveTypeResolutionContext) : Option[WeaveType] =
  {
    // head throws when either edge is missing, and the cast throws unless the match expression is
    // a FunctionType.
    val constructor = node.incomingEdges(EdgeLabels.PATTERN_EXPRESSION).head
    //The argument of the FunctionType is the TraitType which is the type of the constructor pattern
    val matchExpression = node.incomingEdges(EdgeLabels.MATCH_EXPRESSION).head
    val functionType = matchExpression.incomingType.asInstanceOf[FunctionType]
    FunctionCallNodeResolver.resolveReturnType(functionType, node, Seq(constructor.incomingType), ctx)
  }
}
