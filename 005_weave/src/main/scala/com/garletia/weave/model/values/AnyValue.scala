/*
 * Names Value specialised to Any as a trait adding no members.
 */
package com.garletia.weave.model.values

trait AnyValue extends Value[Any]
