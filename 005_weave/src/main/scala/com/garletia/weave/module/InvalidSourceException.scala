package com.garletia.weave.module

/**
  * A source cannot be read as an input stream.
  */
class InvalidSourceException(message: String) extends RuntimeException(message)
