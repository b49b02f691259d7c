package com.garletia.weave.parser.ast

/**
 * Marker trait with no members; adds nothing beyond ValueNode.
 */
trait LiteralValueNode extends ValueNode
