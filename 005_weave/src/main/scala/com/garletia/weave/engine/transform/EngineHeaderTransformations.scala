package com.garletia.weave.engine.transform

import com.garletia.weave.engine.ast.header.{HeaderNode, VariableTable}
import com.garletia.weave.parser.ast.header.directives.Directive

trait EngineHeaderTransformations extends AstTransformation {
  /**
   * Each implementor must supply this storage. transformVariableTable overwrites it.
   */
  var _variablesTable: Option[VariableTable]

  def transformHeaderNode(variableTable: com.garletia.weave.parser.ast.header.VariableTable, directives: Seq[Directive]): HeaderNode = HeaderNode(this.transform(variableTable), this.transformSeq(directives))

  /**
   * Each call creates a fresh table and replaces any earlier one, so the most recently transformed
   * table is the one kept.
   */
  def transformVariableTable(): VariableTable = {
    val variableTable = new VariableTable
    _variablesTable = Some(variableTable)
    variableTable
  }
}
