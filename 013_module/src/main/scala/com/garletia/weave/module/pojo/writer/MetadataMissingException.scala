package com.garletia.weave.module.pojo.writer

import com.garletia.weave.parser.exception.LocatableException
import com.garletia.weave.parser.location.Location

/**
  * This exception is raised when a needed class metadata is
  * missing
  *
  * @param location     the location where the exception happens
  * @param metadataName the metadata name
  */
class MetadataMissingException(val location: Location, metadataName: String) extends Exception with LocatableException {
  /**
   * The same message covers both an absent key and one present with an invalid value.
   */
  override def getMessage(): String = s"Metadata key ${metadataName} is missing or invalid."
}
