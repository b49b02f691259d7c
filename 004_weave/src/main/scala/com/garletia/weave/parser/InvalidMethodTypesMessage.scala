/*
 * Builds the dispatch-failure message naming the input types and each rejected overload's reasons.
 */
package com.garletia.weave.parser

import com.garletia.weave.ts.{FunctionType, WeaveType}

object InvalidMethodTypesMessage {
  /**
   * Each overload renders as 'type' reasons : r1, r2, and overloads are joined by a newline, a tab
   * and "or to".
   */
  def apply(opName : String, inputTypes : Seq[WeaveType], problems : Seq[(FunctionType, Seq[Message])]) = new Message(s"Invalid argument types '${inputTypes.mkString(", ")}' for function '${opName}'. Unable to dispatch to ${problems.map(tup => "'" + tup._1.toString + "' reasons : " + tup._2.map(_.message).mkString(", ")).mkString("\n\t or to ")}")
}
