/*
 * Wraps a function of a value and an EvaluationContext so each distinct value is evaluated once
 * and its result kept; snap returns the kept results as an immutable map.
 */
package com.garletia.weave.engine

object memoize {

  trait Snappable[A, B] extends ((A, EvaluationContext) => B) {
    def snap: Map[A, B]
  }

  def apply[A, B](f: (A, EvaluationContext) => B): (A, EvaluationContext) => B = snappable(f)

  def snappable[A, B](f: (A, EvaluationContext) => B): Snappable[A, B] = new Snappable[A, B] {
    // results are cached by the first argument only
    private[this] var memo = Map.empty[A, B]

    def snap = memo

    private def missing(a: A, ctx: EvaluationContext) = {
      val b = f(a, ctx)
      // Replacing the var with a new map leaves any map already returned by snap unchanged.
      memo = memo + (a -> b)
      b
    }

    def apply(a: A, ctx: EvaluationContext) = {
      memo get a match {
        case Some(b) => b
        case _ => missing(a, ctx)
      }
    }
  }

}
