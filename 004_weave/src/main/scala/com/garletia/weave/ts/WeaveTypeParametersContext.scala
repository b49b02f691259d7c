package com.garletia.weave.ts

import com.garletia.weave.ts.TypeHelper.unify

import scala.collection.mutable

class WeaveTypeParametersContext() {

  val typeParameters: mutable.Map[String, WeaveType] = mutable.Map()

  def setTypeParameterType(name: String, wtype: WeaveType): Option[WeaveType] = typeParameters.put(name, wtype)

  def resolveTypeParameter(name: String, visited: Set[String] = Set()): Option[WeaveType] = typeParameters.get(name) match {
    case Some(x: Any) => {
      x match {
        // Chained parameters resolve to the first non-parameter type, e.g. T -> U -> String gives
        // String; a chain that comes back to a parameter already passed ends at that parameter.
        case TypeParameter(next, _) if !visited.contains(next) => resolveTypeParameter(next, visited + name)
        case value => Some(value)
      }
    }
    case None => None
  }

  def mergeTypeParameters(scope: WeaveTypeParametersContext) {
    scope.typeParameters.foreach {
      case (name, wtype) =>

        val typeVariable = this.resolveTypeParameter(name)

        // Names already bound here are unified with the incoming type, not overwritten.
        if (typeVariable.isDefined) {

          setTypeParameterType(name, unify(Seq(typeVariable.get, wtype)))
        }
        else {
          setTypeParameterType(name, wtype)
        }

    }
  }

}
