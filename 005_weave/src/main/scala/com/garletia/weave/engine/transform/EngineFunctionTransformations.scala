package com.garletia.weave.engine.transform

import com.garletia.weave.engine.ast.{BinaryOpNode, TernaryOpNode, UnaryOpNode}
import com.garletia.weave.engine.ast.conditional.{DefaultNode, UnlessNode, WhenNode}
import com.garletia.weave.engine.ast.conversion.AsOperator
import com.garletia.weave.engine.ast.dynamic.DynamicRangeNode
import com.garletia.weave.engine.ast.equality.{EqOperator, IsTraitOperator, IsTypeOperator, SimilarOperator}
import com.garletia.weave.engine.ast.functions.FunctionCallNode
import com.garletia.weave.engine.ast.logical.{AndNode, NotOperator, OrNode}
import com.garletia.weave.engine.ast.math._
import com.garletia.weave.engine.ast.patterns.StringRegexMatchOpNode
import com.garletia.weave.engine.ast.relational.{GreaterOrEqualThanOperator, GreaterThanOperator, LessOrEqualThanOperator, LessThanOperator}
import com.garletia.weave.engine.ast.selectors._
import com.garletia.weave.engine.ast.stringops.ReplaceOperator
import com.garletia.weave.engine.ast.structure.FunctionNode
import com.garletia.weave.engine.ast.types.{TypeOfOperator, TypeReferenceNode}
import com.garletia.weave.engine.ast.variables.NameSlot
import com.garletia.weave.engine.module.OpModuleManager
import com.garletia.weave.grammar._
import com.garletia.weave.model.types.FunctionType
import com.garletia.weave.model.values.FunctionParameter
import com.garletia.weave.parser.ast.ValueNode
import com.garletia.weave.parser.ast.structure.NumberNode
import com.garletia.weave.parser.ast.structure.schema.SchemaNode

/**
 * Turns parser nodes into engine nodes. Each operator id becomes a list of candidate dispatchers,
 * and that list goes to the node as an array in the order written here.
 */
trait EngineFunctionTransformations extends AstTransformation {

  def transformUnlessNode(when: ValueNode, condition: ValueNode, otherwise: ValueNode) = UnlessNode(transform(when), transform(condition), transform(otherwise))

  def transformWhenNode(expression: ValueNode, condition: ValueNode, otherwise: ValueNode) = WhenNode(transform(expression), transform(condition), transform(otherwise))

  def transformDefaultNode(lhs: ValueNode, rhs: ValueNode) = DefaultNode(transform(lhs), transform(rhs))

  def transformFunctionCallNode(function: ValueNode, args: Seq[ValueNode]) = FunctionCallNode(transform(function), transformSeq(args))

  def transformUnaryOpNode(opIdentifier: UnaryOpIdentifier, rhs: ValueNode) = {
    val typeDispatchers = opIdentifier match {
      case userOp: UserDefinedUnaryOpIdentifier => OpModuleManager.unaryOperators(userOp.name)
      // A built-in id with no case here throws scala.MatchError while the tree is being
      // transformed, not when it is evaluated.
      case biOp: BuiltInUnaryOpIdentifier => biOp match {
        case MinusOpId => Seq(NumberMinusOperator)
        case TypeOfOpId => Seq(TypeOfOperator)
        case AllSchemaSelectorOpId => Seq(AllSchemaSelectorOperator)
        case DescendantsSelectorOpId => Seq(DescendantsSelectorOperator)
        case NotOpId => Seq(NotOperator)
        // Both attribute selectors are offered, with the array variant placed first.
        case AllAttributesSelectorOpId => Seq(ArrayAllAttributesSelectorOperator, AllAttributesSelectorOperator)
      }
    }
    // The operator name is stored with the node next to its dispatchers.
    new UnaryOpNode(opIdentifier.name, transform(rhs), typeDispatchers.toArray)
  }

  def transformBinaryOpNode(opIdentifier: BinaryOpIdentifier, lhs: ValueNode, rhs: ValueNode): com.garletia.weave.engine.ast.ValueNode[Any] = {
    // The right operand is transformed before the left one and kept in a var, because a
    // user-defined operator may replace it with a lambda wrapper before the node is built.
    var rightNode: com.garletia.weave.engine.ast.ValueNode[_] = transform(rhs)
    val typeDispatchers = opIdentifier match {
      case userOp: UserDefinedBinaryOpIdentifier =>
        val operators = OpModuleManager.binaryOperators(userOp.name)
        // One overload of this name that takes a function is enough to trigger the wrap. The
        // wrapped operand is then shared by every overload, including those that do not expect a
        // function.
        val requiredFunction = operators.find { op =>
          op.R == FunctionType
        }
        // Operators expecting a function get the right operand wrapped as a ($, $$) lambda
        if (requiredFunction.isDefined && !rightNode.isInstanceOf[FunctionNode]) {
          // The lambda's parameters are bound to the $ and $$ slots, so the operand can refer to
          // them. An operand that is already a FunctionNode is left as it is.
          rightNode = new FunctionNode(Seq(new FunctionParameter(NameSlot.$), new FunctionParameter(NameSlot.$$)), rightNode)
        }
        operators
      case biOp: BuiltInBinaryOpIdentifier => biOp match {
        case AttributeValueSelectorOpId => Seq(ArrayAttributeValueSelectorOperator, ObjectAttributeValueSelectorOperator)
        case MultiValueSelectorOpId => Seq(KeyMultiValueSelectorOperator, ArrayMultiValueSelectorOperator)
        case AttributeMultiValueSelectorOpId => Seq(ArrayAttributeMultiValueSelectorOperator, ObjectAttributeMultiValueSelectorOperator)
        case GreaterOrEqualThanOpId => Seq(GreaterOrEqualThanOperator)
        // Addition covers numbers, date and time values with periods in either operand position,
        // and arrays on either side.
        case AdditionOpId => Seq(NumberAdditionOperator,
          LocalDateAdditionPeriodOperator, PeriodAdditionLocalDateOperator,
          LocalDateTimeAdditionPeriodOperator, PeriodAdditionLocalDateTimeOperator,
          DateTimeAdditionPeriodOperator, TimeAdditionPeriodOperator, PeriodAdditionDateTimeOperator, PeriodAdditionTimeOperator,
          ArrayAdditionAnyOperator, AnyAdditionArrayOperator,
          LocalTimeAdditionPeriodOperator, PeriodAdditionLocalTimeOperator)
        case IsOpId => Seq(IsTypeOperator, IsTraitOperator)
        // Subtraction also accepts two values of the same temporal type, such as LocalDate minus
        // LocalDate, besides the period forms.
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
        case DynamicSelectorOpId => {
          // This tests the untransformed parser node, so only a numeric literal narrows the choice
          // to index selectors. A computed number still gets the full list below.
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
        case GreaterThanOpId => Seq(GreaterThanOperator)
        case SchemaValueSelectorOpId => Seq(SchemaValueSelectorOperator)
        // Unlike the dynamic selector, the plain value selector has no index or range candidates.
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
    }
    new BinaryOpNode(opIdentifier.name, transform(lhs), rightNode, typeDispatchers.toArray)
  }

  def transformTernaryOpNode(opIdentifier: TernaryOpIdentifier, first: ValueNode, second: ValueNode, third: ValueNode) = {
    opIdentifier match {
      case userOp: UserDefinedTernaryOpIdentifier => ???
      case biOp: BuiltInTernaryOpIdentifier => biOp match {
        case ReplaceOpId =>
          val typeDispatchers = Seq(ReplaceOperator)
          new TernaryOpNode(opIdentifier.name, transform(first), transform(second), transform(third), typeDispatchers.toArray)
      }
    }
  }

  def transformAndNode(lhs: ValueNode, rhs: ValueNode) = AndNode(transform(lhs), transform(rhs))

  def transformOrNode(lhs: ValueNode, rhs: ValueNode) = OrNode(transform(lhs), transform(rhs))

  def transformDynamicRangeNode(rangeStart: ValueNode, rangeEnd: ValueNode) = DynamicRangeNode(transform(rangeStart), transform(rangeEnd))

  /**
   * The parser's NameSlot is converted into the engine NameSlot explicitly. The schema stays
   * optional.
   */
  def transformTypeReferenceNode(variable: com.garletia.weave.parser.ast.variables.NameSlot, asSchema: Option[SchemaNode]) = TypeReferenceNode(transform[NameSlot](variable), transformOption(asSchema))


}
