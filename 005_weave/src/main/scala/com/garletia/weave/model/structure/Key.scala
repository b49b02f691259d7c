/*
 * Declares keys as types that mix in AttributesCapable, adding nothing else.
 */
package com.garletia.weave.model.structure

import com.garletia.weave.model.capabilities.AttributesCapable

trait Key extends AttributesCapable
