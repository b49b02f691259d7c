/*
 * Marks a collection of attributes as iterable over NameValuePairValue elements.
 */
package com.garletia.weave.model.structure

import com.garletia.weave.model.values.NameValuePairValue

trait Attributes extends Iterable[NameValuePairValue]
