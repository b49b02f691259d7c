/*
 * Pairs an already evaluated value with a fixed set of attributes, so that it can stand in as a
 * materialized value.
 */
package com.garletia.weave.model.values.wrappers

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.NameSeq
import com.garletia.weave.model.values.Value
import com.garletia.weave.parser.location.Location

class MaterializedDelegateValue(val delegateValue : Value[_], attrs : Option[Value[NameSeq]]) extends DelegateValue[Any] {

  override def value(implicit ctx : EvaluationContext): Value[_] = delegateValue

  override def location(): Location = delegateValue.location()

  /**
   * Attributes come from the constructor, not from the wrapped value, so they can differ from the
   * wrapped value's own attributes.
   */
  override def attributes(implicit ctx: EvaluationContext): Option[Value[NameSeq]] = attrs

  /**
   * Returns itself, so repeated materialization keeps the same wrapper and attributes.
   */
  override def materialize(implicit ctx: EvaluationContext): Value[_] = this
}
