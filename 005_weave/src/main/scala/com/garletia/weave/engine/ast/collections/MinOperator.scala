/*
 * Pairs the name "min" with its single implementation, the array minimum.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.ast.UnaryOperator

object MinOperator {

  val operator: (String, Seq[UnaryOperator]) = ("min" , Seq(ArrayMinOperator))

}
