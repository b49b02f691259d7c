/*
 * Builds a fixed message saying function default values may sit only at the head or the tail.
 */
package com.garletia.weave.parser

object FunctionInvalidDefaultValueMessage {
  def apply() = new Message("Functions can only have head or tail default function values.")
}
