package com.garletia.weave.parser.phase

/**
  * One step of the compilation: takes the result of the previous step and gives a PhaseResult.
  */
trait CompilationPhase[-T, +R] {

  def call(source: T, context: ParsingContext): PhaseResult[R]

  /**
    * The next phase runs only when this one gave a result without errors; otherwise the failure,
    * with its messages, is the chain's result.
    */
  def chainWith[Q](next: CompilationPhase[R, Q]): CompilationPhase[T, Q] = new CompositeCompilationPhase[T, R, Q](this, next)
}

class CompositeCompilationPhase[T, R, Q](first: CompilationPhase[T, R], next: CompilationPhase[R, Q]) extends CompilationPhase[T, Q] {

  override def call(source: T, context: ParsingContext): PhaseResult[Q] = {
    val result = first.call(source, context)
    if (result.hasResult() && !result.hasErrors()) {
      next.call(result.getResult(), context)
    } else {
      FailureResult(context)
    }
  }
}
