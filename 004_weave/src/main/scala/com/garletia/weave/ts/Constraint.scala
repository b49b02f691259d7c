/*
 * Infers bindings for type parameters by collecting constraints between an expected and an actual
 * WeaveType and solving them into a Substitution. Constraint.collectConstrains walks both types
 * together and yields either a ConstrainProblem of pending constraints or a NoSolutionSet of error
 * messages. ConstraintSet.merge combines partial results, and a NoSolutionSet on either side wins.
 * ConstrainProblem.resolve solves one constraint at a time, applying the substitution built so far
 * before each step and composing each new binding into it. Constraint.substitute applies a
 * substitution to a type; for a DynamicReturnType it may run a type graph for the function body
 * and register that graph in the context.
 */
package com.garletia.weave.ts

import com.garletia.weave.parser.{InvalidTypeMessage, Message, NestedTypeMessage, TypeCoercedMessage}

/**
 * Holds when actualType can be assigned to expectedType, or, when either side is a TypeParameter,
 * once that parameter is bound.
 */
case class Constraint(expectedType: WeaveType, actualType: WeaveType)

sealed trait ConstraintSet {

  /**
   * Both implementations evaluate the argument straight away, so the by-name parameter defers
   * nothing here.
   */
  def merge(constrainsResult: => ConstraintSet): ConstraintSet

  def resolve(ctx: WeaveTypeResolutionContext, coerce: Boolean, s: Substitution = emptySubstitution, warningMessages: Seq[Message] = Seq()): ConstraintResult

  def emptySubstitution: Substitution = {
    new Substitution(Map())
  }
}

/**
 * A failed collection; every later merge keeps the failure.
 */
case class NoSolutionSet(problems: Seq[Message]) extends ConstraintSet {

  override def merge(constrainsResult: => ConstraintSet): ConstraintSet = {
    constrainsResult match {
      // When both sides failed, the messages of both are kept, this side's first.
      case NoSolutionSet(otherProblems) => NoSolutionSet(problems ++ otherProblems)
      case _ => this
    }
  }

  override def resolve(ctx: WeaveTypeResolutionContext, coerce: Boolean, s: Substitution = emptySubstitution, warningMessages: Seq[Message] = Seq()): ConstraintResult = {
    ErrorResult(problems)
  }

}

/**
 * A still-solvable set of constraints; the empty set means nothing left to solve.
 */
case class ConstrainProblem(constraints: Seq[Constraint]) extends ConstraintSet {

  override def merge(constrainsResult: => ConstraintSet): ConstraintSet = {
    constrainsResult match {
      case r: NoSolutionSet => r
      // No default case is needed because ConstraintSet is sealed with exactly these two
      // subclasses.
      case ConstrainProblem(otherConstraints) => ConstrainProblem(constraints ++ otherConstraints)
    }
  }

  /**
   * Handles the head constraint, then recurses on the tail with the composed substitution, so the
   * first ErrorResult ends the whole resolution and drops the warnings gathered so far.
   */
  override def resolve(ctx: WeaveTypeResolutionContext, coerce: Boolean, currentSubstitution: Substitution = emptySubstitution, warningMessages: Seq[Message] = Seq()): ConstraintResult = {
    if (constraints.isEmpty) {
      SolutionResult(currentSubstitution, warningMessages)
    } else {
      // Solved parameters are replaced first; once T is bound to String, a later
      // Constraint(Array<T>, Array<Number>) is checked as Array<String> against Array<Number>.
      val updatedConstraints = currentSubstitution.update(ctx, constraints)
      // Constraints that involve a dynamic return type are resolved last
      val sortedConstraints = updatedConstraints.sortBy {
        constraint =>
          // sortBy is stable, so the weights 1 and 100 only push DynamicReturnType constraints to
          // the end. Since every recursive step sorts again after substitution, one whose argument
          // types have become concrete can move ahead.
          if (!constraint.actualType.isInstanceOf[DynamicReturnType] && !constraint.expectedType.isInstanceOf[DynamicReturnType]) 1 else 100
      }
      val head = sortedConstraints.head
      val result = head match {
        // When both sides are TypeParameters, this case matches first and binds the expected one.
        case Constraint(t: TypeParameter, et) => buildSubstitution(t, et)
        case Constraint(et, t: TypeParameter) => buildSubstitution(t, et)
        case _ =>
          // Neither side is a TypeParameter, so no binding is produced and only assignability,
          // then coercion, is checked.
          if (TypeHelper.canBeAssignedTo(head.actualType, head.expectedType)) {
            SolutionResult(emptySubstitution, warningMessages)
          } else if (coerce && !TypeCoercer.coerce(head.expectedType, head.actualType).isEmpty) {
            // The warning list already carries earlier warnings, so replacing the list at the
            // recursive call loses nothing.
            SolutionResult(emptySubstitution, warningMessages ++ Seq(TypeCoercedMessage(head.expectedType, head.actualType)))
          } else {
            ErrorResult(Seq(InvalidTypeMessage(head.expectedType, head.actualType)))
          }
      }
      result match {
        // The new binding's values are rewritten with the current substitution, and the current
        // bindings win any name clash.
        case SolutionResult(subst, warnings) => ConstrainProblem(sortedConstraints.tail).resolve(ctx, coerce, subst.compose(ctx, currentSubstitution), if (warnings.isEmpty) warningMessages else warnings)
        case _ => result
      }
    }
  }

  /**
   * Performs an occurs check: binding T to T yields no binding, binding T to Array<T> yields
   * NestedTypeMessage, and anything else yields the single binding T -> wt.
   */
  def buildSubstitution(t: TypeParameter, wt: WeaveType): ConstraintResult = {
    wt match {
      case TypeParameter(name, _) if name == t.name => SolutionResult(emptySubstitution, Seq())
      case _ if Constraint.isNestedIn(t, wt) => ErrorResult(Seq(NestedTypeMessage(t, wt)))
      case _ => SolutionResult(Substitution(Map((t.name, wt))), Seq())
    }
  }
}

case class Substitution(solutions: Map[String, WeaveType]) {

  /**
   * Always lenient, so a function body that fails to type check inside a bound value becomes
   * UnknownType instead of reporting errors.
   */
  def apply(ctx: WeaveTypeResolutionContext, expectedType: WeaveType): WeaveType = {
    Constraint.substitute(expectedType, this, ctx, lenient = true)
  }

  def update(ctx: WeaveTypeResolutionContext, constraints: Seq[Constraint]): Seq[Constraint] = {
    constraints.map {
      constraint => Constraint(apply(ctx, constraint.expectedType), apply(ctx, constraint.actualType))
    }
  }

  /**
   * Example: this = {U -> Array<T>} and other = {T -> String} give {U -> Array<String>, T ->
   * String}; on a shared key, other's value is kept because the right operand of ++ wins.
   */
  def compose(ctx: WeaveTypeResolutionContext, other: Substitution): Substitution = {
    val substitutedThis = solutions.mapValues(other.apply(ctx, _))
    Substitution(substitutedThis ++ other.solutions)
  }
}

sealed trait ConstraintResult

case class ErrorResult(problems: Seq[Message]) extends ConstraintResult

case class SolutionResult(substitution: Substitution, warnings: Seq[Message]) extends ConstraintResult

object Constraint {

  /**
   * Case order matters: a union or type parameter on the actual side is handled before any case
   * that looks at the expected side.
   */
  def collectConstrains(expected: WeaveType, actual: WeaveType): ConstraintSet = {
    (expected, actual) match {
      // Each member is collected separately and the result is grouped, so T against String|Number
      // ends as the single Constraint(T, String|Number).
      case (et, UnionType(aTypes)) =>
        val constraintSet = aTypes.map {
          aType => collectConstrains(et, aType)
        }.foldLeft[ConstraintSet](ConstrainProblem(Seq())) {
          (acc, value) => acc.merge(value)
        }
        groupByExpected(constraintSet)

      case (et, at: TypeParameter) =>
        // The parameter's base type is constrained as well, and the parameter itself stays as a
        // constraint for resolve to bind.
        val baseConstraint = at.baseType match {
          case Some(x) => collectConstrains(et, x)
          case None => ConstrainProblem(Seq())
        }
        baseConstraint.merge(ConstrainProblem(Seq(Constraint(et, at))))

      case (et, at: DynamicReturnType) =>
        // Deferred whole; resolve puts such constraints last.
        ConstrainProblem(Seq(Constraint(et, at)))

      case (ArrayType(of), ArrayType(aOf)) => collectConstrains(of, aOf)

      // The elements of an array of unknown type are of unknown type.
      case (ArrayType(of), _: UnknownType) => collectConstrains(of, actual)

      case (ArrayType(_), at) =>
        // Any other actual against an array only needs assignability and binds nothing.
        if (!TypeHelper.canBeAssignedTo(at, expected)) {
          NoSolutionSet(Seq(InvalidTypeMessage(expected, actual)))
        }
        else ConstrainProblem(Seq())

      // Each actual property is paired with the first expected property it can be assigned to. The
      // var records which expected properties were used.
      case (ObjectType(eprops), ObjectType(aprops)) if TypeHelper.canBeAssignedTo(actual, expected) =>
        var matchedProperties: Seq[KeyValuePairType] = Seq()
        val problems = aprops.map {
          aProp =>
            eprops.find(eProp => TypeHelper.canBeAssignedTo(aProp, eProp)) match {
              case Some(eProp) =>
                matchedProperties = matchedProperties :+ eProp
                collectConstrains(eProp.key, aProp.key).merge(collectConstrains(eProp.value, aProp.value))
              // An actual property with no expected counterpart adds no constraint.
              case None => ConstrainProblem(Seq())
            }
        }
        // Expected properties without a matching actual property are constrained against an unknown type
        val optionalConstraints = eprops.seq.flatMap {
          eProp =>
            // This lets a type parameter in an unmatched expected property still get bound, to
            // UnknownType.
            if (!matchedProperties.contains(eProp)) Some(ConstrainProblem(Seq(Constraint(eProp.key, UnknownType()), Constraint(eProp.value, UnknownType()))))
            else None
        }
        val constraintSet = (problems ++ optionalConstraints).foldLeft(ConstrainProblem(Seq()) : ConstraintSet) {
          (acc, value) => acc.merge(value)
        }
        groupByExpected(constraintSet)

      // Reached when the guard above failed or the actual is not an object.
      case (ObjectType(_), _) =>
        if (TypeHelper.canBeAssignedTo(actual, expected)) {
          ConstrainProblem(Seq())
        } else {
          NoSolutionSet(Seq(InvalidTypeMessage(expected, actual)))
        }

      // An attribute with no assignable expected attribute makes the whole key unsolvable.
      case (KeyType(ename, eAttrs), KeyType(aName, aAttrs)) =>
        val attrConstrains = aAttrs.map {
          aAttr =>
            eAttrs.find(eAttr => TypeHelper.canBeAssignedTo(aAttr, eAttr)) match {
              case Some(eAttr) =>
                collectConstrains(eAttr.name, aAttr.name).merge(collectConstrains(eAttr.value, aAttr.value))
              case None => NoSolutionSet(Seq(InvalidTypeMessage(expected, actual)))
            }
        }
        // The fold starts from the constraints on the key names, so a failing name also fails the
        // whole key.
        attrConstrains.foldLeft(collectConstrains(ename, aName)) {
          (acc, value) => acc.merge(value)
        }

      case (KeyType(_, _), _) => NoSolutionSet(Seq(InvalidTypeMessage(expected, actual)))

      case (UnionType(eTypes), aType) =>
        // Stream evaluation stops at the first expected member that yields a ConstrainProblem, so
        // later members are never collected.
        eTypes.toStream.map(collectConstrains(_, aType)).collectFirst {
          case e: ConstrainProblem => e
        }.getOrElse(NoSolutionSet(Seq(InvalidTypeMessage(expected, actual))))

      // Mirrors the actual-side TypeParameter case, constraining the expected parameter's base
      // type against the actual.
      case (et: TypeParameter, at) =>
        val baseConstraint = et.baseType match {
          case Some(x) => collectConstrains(x, actual)
          case None => ConstrainProblem(Seq())
        }
        baseConstraint.merge(ConstrainProblem(Seq(Constraint(et, at))))

      case (TypeType(et), TypeType(at)) => collectConstrains(et, at)

      case (TypeType(_), _) =>
        NoSolutionSet(Seq(InvalidTypeMessage(expected, actual)))

      case (FunctionType(args, returnType, _, _, _), FunctionType(aArgs, aReturnType, _, _, _)) =>
        // zip stops at the shorter list, so extra parameters on either side are ignored. Each pair
        // is constrained with the expected parameter type first.
        val argsConstraints = aArgs.zip(args).map {
          pair => collectConstrains(pair._2.wtype, pair._1.wtype)
        }
        argsConstraints.foldLeft(collectConstrains(returnType, aReturnType)) {
          (acc, value) => acc.merge(value)
        }

      case (_: FunctionType, _) =>
        NoSolutionSet(Seq(InvalidTypeMessage(expected, actual)))

      // Every remaining pair is settled by assignability alone.
      case (et, at) => if (!TypeHelper.canBeAssignedTo(at, et)) {
        NoSolutionSet(Seq(InvalidTypeMessage(expected, actual)))
      } else ConstrainProblem(Seq())
    }
  }

  /**
   * Constraints sharing an expected type become one constraint against the union of their actual
   * types. The output order follows the Map, not the input order.
   */
  def groupByExpected(set: ConstraintSet): ConstraintSet = {
    set match {
      case ConstrainProblem(constraints) => ConstrainProblem(
        constraints.groupBy(_.expectedType).mapValues {
          group => UnionType(group.map(_.actualType))
        }.map {
          pair => Constraint(pair._1, pair._2)
        }.toSeq
      )
      case _ => set
    }
  }

  /**
   * force is not passed to the recursive calls. It only turns a top-level unsolved TypeParameter
   * into UnknownType. lenient is set for the value bound to a type parameter: a function there
   * (such as the one an operator applies to each element) whose body does not type check with the
   * argument types it gets reports nothing and gives UnknownType, as when those types are unknown.
   */
  def substitute(weaveType: WeaveType, substitution: Substitution, ctx: WeaveTypeResolutionContext, force: Boolean = false, lenient: Boolean = false): WeaveType = {
    val result: WeaveType = weaveType match {
      case ObjectType(props) =>
        val concreteProps = props.map {
          prop =>
            // Nested calls pass neither force nor lenient, so only the outermost call honours
            // them.
            KeyValuePairType(substitute(prop.key, substitution, ctx), substitute(prop.value, substitution, ctx), prop.optional)
        }
        ObjectType(concreteProps)
      case KeyType(name, attrs) =>
        val attributesResult = attrs.map {
          attr => NameValuePairType(substitute(attr.name, substitution, ctx), substitute(attr.value, substitution, ctx), attr.optional)
        }
        KeyType(substitute(name, substitution, ctx), attributesResult)
      case TypeType(aType) => TypeType(substitute(aType, substitution, ctx))
      case ArrayType(t) => ArrayType(substitute(t, substitution, ctx))
      // Members are unified after substitution, since two members may become the same type.
      case UnionType(ofTypes) => TypeHelper.unify(ofTypes.map {
        of => substitute(of, substitution, ctx)
      })
      case TypeParameter(name, _) =>
        substitution.solutions.get(name) match {
          // The bound value is substituted again so chained bindings resolve, e.g. {T -> Array<U>,
          // U -> String} turns T into Array<String>.
          case Some(value) => substitute(value, substitution, ctx, lenient = true)
          case None => if (force) UnknownType() else weaveType
        }
      case ft@FunctionType(args, rt, _, _, _) =>
        val newArgs = args.map {
          arg =>
            FunctionTypeParameter(arg.name, substitute(arg.wtype, substitution, ctx), arg.optional)
        }
        ft.copy(params = newArgs, returnType = substitute(rt, substitution, ctx))
      case ft@DynamicReturnType(incomingArgs, node, typeGraph, scopesNavigator) =>
        val incomingArgTypes = incomingArgs.map(arg => substitute(arg.wtype, substitution, ctx))
        // While any argument still holds a type parameter, the body cannot be typed yet, so only
        // the arguments are updated.
        if (incomingArgTypes.exists(containsTypeParameter)) {
          ft.copy(incomingArgs.zip(incomingArgTypes).map(pair => pair._1.copy(wtype = pair._2)))
        } else {
          // A graph already built for this node with these argument types is reused rather than
          // run again.
          val subGraph = ctx.getFunctionSubGraph(node, incomingArgTypes)
          var failed = false
          val functionGraph = if (subGraph.isDefined) {
            subGraph.get
          } else {
            // Create a separate graph execution
            val dataGraph = TypeGraph(ctx.parsingContext, typeGraph, scopesNavigator, node, incomingArgTypes)
            // Add the execution path to the parent graph
            val known = ctx.rootGraph.subGraphs()
            ctx.addFunctionSubGraph(node, incomingArgTypes, dataGraph)
            ctx.rootGraph.addSubGraph(dataGraph)
            ctx.newExecutorWithContext(scopesNavigator, dataGraph).run()
            // A lenient evaluation that fails leaves no graph behind, its functions' graphs included.
            val added = ctx.rootGraph.subGraphs().drop(known.size)
            // A failure counts only in lenient mode; otherwise the graph and its errors stay
            // registered.
            failed = lenient && added.exists(hasErrors)
            if (failed) {
              ctx.rootGraph.removeSubGraphs(added)
              ctx.removeFunctionSubGraphs(added)
            }
            dataGraph
          }
          // The node is looked up in the reused or new graph, even when the run failed.
          val expressionType = functionGraph.findNode(node).get.resultType()
          if (failed) {
            // A failed lenient run yields UnknownType even if the node did get a result type.
            UnknownType()
          } else if (expressionType.isDefined) {
            expressionType.get
          }
          else {
            // With no result type, the substituted arguments are kept for a later attempt.
            ft.copy(incomingArgs.zip(incomingArgTypes).map(pair => pair._1.copy(wtype = pair._2)))
          }
        }
      case x => x
    }
    // The parentKey of the input is copied onto the result, which may be a newly built type or the
    // same object.
    result.parentKey = weaveType.parentKey
    result
  }

  private def hasErrors(graph: TypeGraph): Boolean = graph.nodes.exists(_.hasError)

  /**
   * A DynamicReturnType always counts as holding a type parameter; for a KeyType only attribute
   * values and the name are checked.
   */
  def containsTypeParameter(weaveType: WeaveType): Boolean = {
    weaveType match {
      case ot: ObjectType =>
        ot.properties.map(_.key).exists(containsTypeParameter) || ot.properties.map(_.value).exists(containsTypeParameter)
      case ot: KeyType =>
        ot.attrs.map(_.value).exists(containsTypeParameter) || containsTypeParameter(ot.name)
      case ot: TypeType =>
        containsTypeParameter(ot.t)
      case at: ArrayType =>
        containsTypeParameter(at.of)
      case ut: UnionType =>
        ut.of.exists(containsTypeParameter)
      case _: TypeParameter =>
        true
      case ft: FunctionType =>
        ft.params.map(_.wtype).exists(containsTypeParameter) || containsTypeParameter(ft.returnType)
      case _: DynamicReturnType =>
        true
      case _ => false
    }
  }

  /**
   * Matches type parameters by name only. For a DynamicReturnType it looks at arguments, not the
   * incomingArgs that substitute rewrites.
   */
  def isNestedIn(typeParam: TypeParameter, weaveType: WeaveType): Boolean = {
    weaveType match {
      case ot: ObjectType =>
        ot.properties.map(_.key).exists(isNestedIn(typeParam, _)) || ot.properties.map(_.value).exists(isNestedIn(typeParam, _))
      case ot: KeyType =>
        ot.attrs.map(_.value).exists(isNestedIn(typeParam, _)) || isNestedIn(typeParam, ot.name)
      case ot: TypeType => isNestedIn(typeParam, ot.t)
      case at: ArrayType => isNestedIn(typeParam, at.of)
      case ut: UnionType =>
        ut.of.exists(isNestedIn(typeParam, _))
      case TypeParameter(name, _) => typeParam.name == name
      case ft: FunctionType =>
        ft.params.map(_.wtype).exists(isNestedIn(typeParam, _)) || isNestedIn(typeParam, ft.returnType)
      case fr: DynamicReturnType =>
        fr.arguments.exists(arg => isNestedIn(typeParam, arg.wtype))
      case _ => false
    }
  }
}
