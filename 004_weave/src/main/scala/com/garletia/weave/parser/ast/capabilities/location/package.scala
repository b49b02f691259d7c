package com.garletia.weave.parser.ast.capabilities

import com.garletia.weave.parser.{location => program}

/**
 * The older path of the location classes: each name here is the class of `parser.location`.
 */
package object location {
  type Location = program.Location
  type LocationCapable = program.LocationCapable
  type Position = program.Position
  type WeaveLocation = program.WeaveLocation
  type InputLocation = program.InputLocation
  val UnknownLocation = program.UnknownLocation
}
