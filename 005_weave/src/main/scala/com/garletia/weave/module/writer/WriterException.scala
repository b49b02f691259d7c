/*
 * An exception that carries a source location, exposed through LocatableException, for errors
 * raised while writing.
 */
package com.garletia.weave.module.writer

import com.garletia.weave.parser.exception.LocatableException
import com.garletia.weave.parser.location.Location

class WriterException(override val location : Location) extends Exception with LocatableException
