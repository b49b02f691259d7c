package com.garletia.weave.model

import com.garletia.weave.parser.{location => program}

/**
 * The oldest path of the location classes: each name here is the class of `parser.location` or,
 * for the location mix-ins, of `model.capabilities`.
 */
package object location {
  type Location = program.Location
  type LocationCapable = program.LocationCapable
  type Position = program.Position
  type WeaveLocation = program.WeaveLocation
  type InputLocation = program.InputLocation
  val UnknownLocation = program.UnknownLocation
  type DelegateLocationCapable = com.garletia.weave.model.capabilities.DelegateLocationCapable
  type EmptyLocationCapable = com.garletia.weave.model.capabilities.EmptyLocationCapable
}
