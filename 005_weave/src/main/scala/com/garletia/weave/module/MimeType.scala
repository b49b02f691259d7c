package com.garletia.weave.module

import com.garletia.weave.module.MimeType.WILDCARD_TYPE

object MimeType {

  val WILDCARD_TYPE = "*"

  /**
   * Parses "type/subtype[;params]", trimming and lowercasing both parts; parameters are dropped.
   * For example, " Text/HTML ; charset=utf-8" gives text/html with empty parameters.
   */
  def fromSimpleString(mediaType: String): MimeType = {
    val slashIndex = mediaType.indexOf("/")
    val semIndex = mediaType.indexOf(";")
    if (slashIndex < 0 && semIndex < 0) {
      throw new RuntimeException("Unable to find a sub type.")
    } else if (slashIndex < 0 && semIndex >= 0) {
      throw new RuntimeException("Unable to find a sub type.")
    } else if (slashIndex >= 0 && semIndex < 0) {
      val primaryType = mediaType.substring(0, slashIndex).trim.toLowerCase
      val subType = mediaType.substring(slashIndex + 1).trim.toLowerCase
      new MimeType(primaryType, subType)
    } else if (slashIndex < semIndex) {
      val primaryType = mediaType.substring(0, slashIndex).trim.toLowerCase
      val subType = mediaType.substring(slashIndex + 1, semIndex).trim.toLowerCase
      new MimeType(primaryType, subType)
    } else {
      throw new RuntimeException("Unable to find a sub type.")
    }
  }
}

/**
  * @param mainType The main type of this MIME, for instance "text" from "text/plain"
  * @param subtype  The subtype of this MIME, for instance "plain" from "text/plain"
  * @param parameters The parameters passed with this MIME type
  */
class MimeType(val mainType: String,
               val subtype: String,
               val parameters: Map[String, String] = Map()) {

  def isWildcardMainType = WILDCARD_TYPE == mainType
  /**
   * A suffix pattern like "*+json" also counts as a wildcard subtype.
   */
  def isWildcardSubtype = WILDCARD_TYPE == subtype || subtype.startsWith("*+")

  /**
    * Checks whether this MIME and the other match each other, honouring wildcards on either side.
    *
    * @param other The MIME to compare.
    */
  def isCompatibleWith (other: MimeType): Boolean = {

    if (null == other) {
      false
    }
    else if (!isWildcardMainType && !other.isWildcardMainType && !(mainType == other.mainType)) {
      false
    }
    else if (subtype == other.subtype) {
      true
    }
    else if (isWildcardSubtype || other.isWildcardSubtype) {
      val thisPlusIdx: Int = subtype.indexOf('+')
      val otherPlusIdx: Int = other.subtype.indexOf('+')
      // Neither side has a '+', so the wildcard side is a plain "*", which matches any subtype.
      if (thisPlusIdx == -1 && otherPlusIdx == -1) {
        true
      }
      else if (thisPlusIdx != -1 && otherPlusIdx != -1) {
        val thisSubtypeNoSuffix: String = subtype.substring(0, thisPlusIdx)
        val otherSubtypeNoSuffix: String = other.subtype.substring(0, otherPlusIdx)
        val thisSubtypeSuffix: String = subtype.substring(thisPlusIdx + 1)
        val otherSubtypeSuffix: String = other.subtype.substring(otherPlusIdx + 1)
        (thisSubtypeSuffix == otherSubtypeSuffix && (WILDCARD_TYPE == thisSubtypeNoSuffix || WILDCARD_TYPE == otherSubtypeNoSuffix))
      }
      else {
        // Only one side has a '+': a plain "*" on either side matches it, a suffix pattern against an unsuffixed subtype does not.
        WILDCARD_TYPE == subtype || WILDCARD_TYPE == other.subtype
      }
    } else {
      false
    }
  }

  /**
   * Parameters are not printed.
   */
  override def toString = s"$mainType/$subtype"

  def includes(other: MimeType): Boolean = {

    if (null == other) {
      false
    }
    else if (!isWildcardMainType && !(mainType == other.mainType)) {
      false
    }
    else {
      subtype == other.subtype ||
        isWildcardSubtype && {
          val thisPlusIdx: Int = subtype.indexOf('+')
          // A plain "*" includes any subtype, suffixed or not.
          if (thisPlusIdx == -1) {
            true
          }
          else {
            val otherPlusIdx: Int = other.subtype.indexOf('+')
            // "*+json" includes "ld+json" but not "json".
            if (otherPlusIdx != -1) {
              val thisSubtypeNoSuffix: String = subtype.substring(0, thisPlusIdx)
              val thisSubtypeSuffix: String = subtype.substring(thisPlusIdx + 1)
              val otherSubtypeSuffix: String = other.subtype.substring(otherPlusIdx + 1)
              (thisSubtypeSuffix == otherSubtypeSuffix && WILDCARD_TYPE == thisSubtypeNoSuffix)
            }
            else {
              false
            }
          }
        }
    }
  }
}
