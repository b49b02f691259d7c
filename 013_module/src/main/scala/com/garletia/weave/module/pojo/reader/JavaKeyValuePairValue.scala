/*
 * Pairs a name with an already built value, wrapping the name as a key on first evaluation and
 * turning the location string into a location when asked.
 */
package com.garletia.weave.module.pojo.reader

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.KeyValuePair
import com.garletia.weave.model.values.{KeyValuePairValue, Value}
import com.garletia.weave.parser.location.Location

class JavaKeyValuePairValue(val v: (String, Value[_]), loc: () => String) extends KeyValuePairValue {
  lazy val kv = new KeyValuePair(new JavaStringKeyValue(v._1, loc), v._2)

  override def evaluate(implicit ctx: EvaluationContext): KeyValuePair = kv

  override def location(): Location = new JavaLocation(loc())
}
