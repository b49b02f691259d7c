package com.garletia.weave.module

/**
  * A data format was asked for a writer on a target it cannot write to.
  */
class InvalidTargetException(message: String) extends RuntimeException(message)
