package com.garletia.weave.ts

/**
 * A None name means an unnamed trait type; case-class equality compares names.
 */
case class TraitType(traitName: Option[String] = None) extends WeaveType {
  /**
    * Returns a new type instance copied from the current one
    */
  override def cloneType(): WeaveType = TraitType(traitName)
}
