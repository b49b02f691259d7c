/*
 * Memberless marker trait; StringValue mixes it in to tag primitive values.
 */
package com.garletia.weave.model.values

trait PrimitiveValue
