/*
 * Empty concrete subclass of Mule's AbstractAnnotatedObject that adds no members or behaviour of
 * its own.
 */
package com.garletia.weave.mule

import org.mule.AbstractAnnotatedObject

class AnnotatedObjectDelegate extends AbstractAnnotatedObject
