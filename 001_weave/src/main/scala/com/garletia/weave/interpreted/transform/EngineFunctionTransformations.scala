/*
 * Converts parsed AST nodes into interpreted runtime nodes. It covers conditionals, defaults,
 * function definitions and calls, using-blocks, logical connectives and operators, building each
 * result by recursively calling transform on the node's children. Operator nodes also get an
 * ordered array of candidate operator implementations. Built-in operator identifiers map to fixed
 * lists written out here, while user-defined ones are looked up by name in OpModuleManager. The
 * class mixing this in must supply staticTypeOf. The helpers transform, transformSeq,
 * transformOption and transformNameSlot are not defined here, so they come through the traits this
 * one extends.
 */
package com.garletia.weave.interpreted.transform

import com.garletia.weave.grammar._
import com.garletia.weave.interpreted.node.conditional.{AndNode, DefaultNode, IfNode, OrNode}
import com.garletia.weave.interpreted.node.functions.{FunctionCallNode, UsingNode}
import com.garletia.weave.interpreted.node.operator.{BinaryOpNode, TernaryOpNode, UnaryOpNode}
import com.garletia.weave.interpreted.node.structure.{FunctionNode, FunctionParameterNode}
import com.garletia.weave.interpreted.node.StringRegexMatchOpNode
import com.garletia.weave.model.types.{AnyType, FunctionType}
import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.functions.{FunctionCallParametersNode, FunctionParameter, FunctionParameters, UsingVariableAssignments}
import com.garletia.weave.parser.ast.structure.NumberNode
import com.garletia.weave.runtime.module.OpModuleManager
import com.garletia.weave.runtime.operator.{BinaryOperator, TernaryOperator, UnaryOperator}
import com.garletia.weave.runtime.operator.conversion.AsOperator
import com.garletia.weave.runtime.operator.equality.{EqOperator, IsTraitOperator, IsTypeOperator, NotEqOperator, SimilarOperator}
import com.garletia.weave.runtime.operator.logical.NotOperator
import com.garletia.weave.runtime.operator.math._
import com.garletia.weave.runtime.operator.relational.{GreaterOrEqualThanOperator, GreaterThanOperator, LessOrEqualThanOperator, LessThanOperator}
import com.garletia.weave.runtime.operator.selectors._
import com.garletia.weave.runtime.operator.stringops.ReplaceOperator
import com.garletia.weave.runtime.operator.types.TypeOfOperator

/**
 * Holds no state of its own; every method builds a fresh node from its arguments and the inherited
 * transform helpers.
 */
trait EngineFunctionTransformations extends AstTransformation with VariableTransformations {

  /**
   * Builds the same IfNode as transformWhenNode, with the same argument order, and differs only in
   * setting negated to true.
   */
  def transformUnlessNode(when: AstNode, condition: AstNode, otherwise: AstNode) = new IfNode(transform(when), transform(condition), transform(otherwise), negated = true)

  def transformWhenNode(expression: AstNode, condition: AstNode, otherwise: AstNode) = new IfNode(transform(expression), transform(condition), transform(otherwise))

  def transformDefaultNode(lhs: AstNode, rhs: AstNode) = new DefaultNode(transform(lhs), transform(rhs))

  /**
   * Call arguments are transformed as a sequence in their written order.
   */
  def transformFunctionCallNode(function: AstNode, args: FunctionCallParametersNode) = new FunctionCallNode(transform(function), transformSeq(args.args))

  /**
   * Each parameter goes through transformFunctionParameter in declaration order, so the
   * FunctionNode's parameter list matches the source signature.
   */
  def transformFunctionNode(params: FunctionParameters, body: AstNode): FunctionNode = new FunctionNode(params.paramList.map(transformFunctionParameter), transform(body))

  /**
   * The parameter's declared type is the one its argument is coerced to on each call.
   */
  def transformFunctionParameter(parameter: FunctionParameter): FunctionParameterNode =
    // A parameter with no written type gets AnyType. The default value stays optional: one with no
    // default passes through transformOption as an empty option rather than a node.
    new FunctionParameterNode(transformNameSlot(parameter.variable.name), parameter.wtype.map(staticTypeOf).getOrElse(AnyType), transformOption(parameter.defaultValue))

  /**
   * Abstract: the implementing class decides how a parsed type annotation becomes a model type.
   * Here it is only called for parameters that carry a type annotation.
   */
  def staticTypeOf(typeNode: com.garletia.weave.parser.ast.types.WeaveTypeNode): com.garletia.weave.model.types.Type

  def transformUsingNode(assignments: UsingVariableAssignments, expr: AstNode): UsingNode =
    // Assignments become (name slot, value node) pairs kept in source order. Each value is
    // transformed with an explicit ValueNode type so the pair type lines up with what UsingNode
    // takes.
    new UsingNode(assignments.assignmentSeq.map(a => (transformNameSlot(a.name.name), transform[com.garletia.weave.interpreted.node.ValueNode[_]](a.value))), transform(expr))

  def transformUnaryOpNode(opIdentifier: UnaryOpIdentifier, rhs: AstNode) = {
    // The inner match over built-in identifiers has no fallback, so a built-in unary identifier
    // not listed here fails with a MatchError when the tree is transformed.
    val typeDispatchers: Seq[UnaryOperator] = opIdentifier match {
      case userOp: UserDefinedUnaryOpIdentifier => OpModuleManager.unaryOperators(userOp.name)
      case biOp: SystemUnaryOpIdentifier => biOp match {
        case MinusOpId => Seq(NumberMinusOperator)
        case TypeOfOpId => Seq(TypeOfOperator)
        case AllSchemaSelectorOpId => Seq(AllSchemaSelectorOperator)
        case DescendantsSelectorOpId => Seq(DescendantsSelectorOperator)
        case NotOpId => Seq(NotOperator)
        // The only built-in unary operator with two candidates; the array variant is listed first.
        case AllAttributesSelectorOpId => Seq(ArrayAllAttributesSelectorOperator, AllAttributesSelectorOperator)
      }
    }
    new UnaryOpNode(opIdentifier.name, transform(rhs), typeDispatchers.toArray)
  }

  def transformBinaryOpNode(opIdentifier: BinaryOpIdentifier, lhs: AstNode, rhs: AstNode): com.garletia.weave.interpreted.node.ValueNode[Any] = {
    // This is a var and is transformed before the identifier match so the user-defined branch can
    // swap in a wrapping lambda. As a result, the right operand is transformed before the left
    // one.
    var rightNode: com.garletia.weave.interpreted.node.ValueNode[_] = transform(rhs)
    val typeDispatchers: Seq[BinaryOperator] = opIdentifier match {
      case userOp: UserDefinedBinaryOpIdentifier =>
        val operators = OpModuleManager.binaryOperators(userOp.name)
        // Only operator declarations whose right-hand type R is exactly FunctionType trigger the
        // wrapping below; one such match among the candidates is enough.
        val requiredFunction = operators.find { op =>
          op.R == FunctionType
        }
        // Operators expecting a function get the right operand wrapped as a ($, $$) lambda
        if (requiredFunction.isDefined && !rightNode.isInstanceOf[FunctionNode]) {
          // A right operand that is already a function literal is left unchanged. Any other
          // expression becomes the body of a new two-parameter function whose parameters are named
          // $ and $$.
          rightNode = new FunctionNode(Seq(new FunctionParameterNode(transformNameSlot("$")), new FunctionParameterNode(transformNameSlot("$$"))), rightNode)
        }
        operators
      case biOp: SystemBinaryOpIdentifier => biOp match {
        case AttributeValueSelectorOpId => Seq(ArrayAttributeValueSelectorOperator, ObjectAttributeValueSelectorOperator)
        case MultiValueSelectorOpId => Seq(KeyMultiValueSelectorOperator, ArrayMultiValueSelectorOperator)
        case MultiAttributeValueSelectorOpId => Seq(ArrayAttributeMultiValueSelectorOperator, ObjectAttributeMultiValueSelectorOperator)
        case GreaterOrEqualThanOpId => Seq(GreaterOrEqualThanOperator)
        // Besides numbers, addition takes dates, times and periods in either operand order, and
        // array with any value on either side.
        case AdditionOpId => Seq(NumberAdditionOperator,
          LocalDateAdditionPeriodOperator, PeriodAdditionLocalDateOperator,
          LocalDateTimeAdditionPeriodOperator, PeriodAdditionLocalDateTimeOperator,
          DateTimeAdditionPeriodOperator, TimeAdditionPeriodOperator, PeriodAdditionDateTimeOperator, PeriodAdditionTimeOperator,
          ArrayAdditionAnyOperator, AnyAdditionArrayOperator,
          LocalTimeAdditionPeriodOperator, PeriodAdditionLocalTimeOperator)
        case IsOpId => Seq(IsTypeOperator, IsTraitOperator)
        case SubtractionOpId => Seq(NumberSubtractionNumberOperator,
          ObjectSubtractionKeyOperator, ArraySubtractionOperator,
          LocalDateSubtractionPeriodOperator, PeriodSubtractionLocalDateOperator, LocalDateSubtractLocalDateOperator,
          LocalDateTimeSubtractionPeriodOperator, PeriodSubtractionLocalDateTimeOperator, LocalDateTimeSubtractLocalDateTimeOperator,
          DateTimeSubtractionPeriodOperator, PeriodSubtractionDateTimeOperator, DateTimeSubtractDateTimeOperator,
          TimeSubtractionPeriodOperator, PeriodSubtractionTimeOperator, TimeSubtractTimeOperator,
          LocalTimeSubtractionPeriodOperator, PeriodSubtractionLocalTimeOperator, LocalTimeSubtractLocalTimeOperator)
        case DivisionOpId => Seq(NumberDivisionOperator)
        case MultiplicationOpId => Seq(NumberMultiplicationOperator)
        case RightShiftOpId => Seq(DateTimeRightShiftOperator)
        // The choice is made on the AST, not the runtime value. A literal number key such as
        // data[0] gets only the three index selectors. Any other key, such as data[name] or a
        // range expression, gets the full list, including name, string, date-part and range
        // selectors.
        case DynamicSelectorOpId => {
          rhs match {
            case _:NumberNode =>
              Seq(ArrayIndexSelectorOperator, ObjectIndexSelectorOperator, StringIndexSelectorOperator)
            case _ =>
              Seq(ObjectStringValueSelectorOperator, ObjectNameValueSelectorOperator,
                ObjectIndexSelectorOperator, ArrayIndexSelectorOperator, StringIndexSelectorOperator,
                ArrayStringValueSelectorOperator, ArrayNameValueSelectorOperator,
                LocalDateValueSelectorOperator,
                DateTimeValueSelectorOperator,  LocalDateTimeValueSelectorOperator,
                TimeValueSelectorOperator, LocalTimeValueSelectorOperator,
                PeriodValueSelectorOperator, ArrayRangeSelectorOperator, StringRangeSelectorOperator)
          }
        }
        case EqOpId => Seq(EqOperator)
        case NotEqOpId => Seq(NotEqOperator)
        case GreaterThanOpId => Seq(GreaterThanOperator)
        case SchemaValueSelectorOpId => Seq(SchemaValueSelectorOperator)
        case ValueSelectorOpId => Seq(ObjectNameValueSelectorOperator, ArrayNameValueSelectorOperator,
          LocalDateValueSelectorOperator,
          DateTimeValueSelectorOperator,  LocalDateTimeValueSelectorOperator,
          TimeValueSelectorOperator, LocalTimeValueSelectorOperator,
          PeriodValueSelectorOperator)
        case FilterSelectorOpId => Seq(FilterSelectorOperator)
        case MatchOpId => Seq(StringRegexMatchOpNode)
        case SimilarOpId => Seq(SimilarOperator)
        case RangeSelectorOpId => Seq(ArrayRangeSelectorOperator, StringRangeSelectorOperator)
        case LessThanOpId => Seq(LessThanOperator)
        case LessOrEqualThanOpId => Seq(LessOrEqualThanOperator)
        case AsOpId => Seq(AsOperator)
      }
      // Binary identifiers that are neither user-defined nor system ones are also resolved by name
      // through OpModuleManager. An unlisted system identifier, however, fails with a MatchError
      // in the inner match.
      case other => OpModuleManager.binaryOperators(other.name)
    }
    // The candidate list is passed as an array in the order written above, together with the
    // operator's name.
    new BinaryOpNode(opIdentifier.name, transform(lhs), rightNode, typeDispatchers.toArray)
  }

  /**
   * For built-in identifiers, only ReplaceOpId produces a node; its three operands are transformed
   * in order, with ReplaceOperator as the sole candidate.
   */
  def transformTernaryOpNode(opIdentifier: TernaryOpIdentifier, first: AstNode, second: AstNode, third: AstNode) = {
    opIdentifier match {
      case userOp: UserDefinedTernaryOpIdentifier => ???
      case biOp: BuiltInTernaryOpIdentifier => biOp match {
        case ReplaceOpId =>
          val typeDispatchers: Seq[TernaryOperator] = Seq(ReplaceOperator)
          new TernaryOpNode(opIdentifier.name, transform(first), transform(second), transform(third), typeDispatchers.toArray)
      }
    }
  }

  /**
   * Both operands are kept as separate transformed nodes inside AndNode rather than being combined
   * here.
   */
  def transformAndNode(lhs: AstNode, rhs: AstNode) = new AndNode(transform(lhs), transform(rhs))

  /**
   * Mirrors transformAndNode, wrapping the two transformed operands in an OrNode.
   */
  def transformOrNode(lhs: AstNode, rhs: AstNode) = new OrNode(transform(lhs), transform(rhs))
}
