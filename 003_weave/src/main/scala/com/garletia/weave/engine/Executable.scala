/*
 * Contract for something that runs for its effects against an implicit ExecutionContext.
 */
package com.garletia.weave.engine

trait Executable {
  def execute(implicit ctx: ExecutionContext): Unit
}
