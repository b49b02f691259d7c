/*
 * Linear search helpers over Int arrays; contains relies on indexOf returning -1 when absent.
 */
package com.garletia.weave.module.xml.reader

object DwArrayUtils {

  def indexOf(arr: Array[Int], n: Int): Int = {
    var i = 0
    while (i < arr.length){
      if(arr(i) == n){
        return i
      }
      i += 1
    }
    -1
  }

  def contains(arr: Array[Int], n: Int): Boolean = {
    indexOf(arr, n) != -1
  }

}
