package com.garletia.weave.engine.transform

import com.garletia.weave.engine.ast.structure.schema._
import com.garletia.weave.parser.ast.ValueNode
import com.garletia.weave.parser.ast.structure.schema.SchemaProperty

/**
 * Each method wraps the transformed parser value in the engine schema node of the same kind.
 */
trait EngineSchemaTransformations extends AstTransformation
{

  def transformClassNode(v: ValueNode): ClassNode =
    ClassNode(transform(v))

  def transformFormatNode(v: ValueNode): FormatNode =
    FormatNode(transform(v))

  def transformLocaleNode(v: ValueNode): LocaleNode =
    LocaleNode(transform(v))

  def transformUnitNode(v: ValueNode): UnitNode =
    UnitNode(transform(v))

  def transformSchemaNode(properties: Seq[SchemaProperty]): SchemaNode =
    SchemaNode(transformSeq(properties))

}
