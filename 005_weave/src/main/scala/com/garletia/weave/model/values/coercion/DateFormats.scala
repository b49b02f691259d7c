/*
 * Lenient ISO-style threeten formatters in which separators may be omitted; the zoned formatter
 * joins the date and time formatters around a literal T.
 */
package com.garletia.weave.model.values.coercion

import org.threeten.bp.chrono.IsoChronology
import org.threeten.bp.format.DateTimeFormatterBuilder
import org.threeten.bp.temporal.ChronoField

object DateFormats {


  /**
   * Seconds and the fraction (0 to 9 digits, with its decimal point) are optional, so both 1230
   * and 12:30:45.5 match.
   */
  val ISO_LOCAL_TIME_OPT_COLONS = new DateTimeFormatterBuilder()
    .appendValue(ChronoField.HOUR_OF_DAY, 2)
    .optionalStart()
    .appendLiteral(':')
    .optionalEnd()
    .appendValue(ChronoField.MINUTE_OF_HOUR, 2)
    .optionalStart()
    .optionalStart()
    .appendLiteral(':')
    .optionalEnd()
    .appendValue(ChronoField.SECOND_OF_MINUTE, 2)
    .optionalStart()
    .appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true)
    .toFormatter

  /**
   * Fixed widths of 4, 2 and 2 digits keep input without dashes unambiguous.
   */
  val ISO_LOCAL_DATE_OPT_DASHES = new DateTimeFormatterBuilder()
    .appendValue(ChronoField.YEAR, 4)
    .optionalStart()
    .appendLiteral('-')
    .optionalEnd()
    .appendValue(ChronoField.MONTH_OF_YEAR, 2)
    .optionalStart()
    .appendLiteral('-')
    .optionalEnd()
    .appendValue(ChronoField.DAY_OF_MONTH, 2)
    .toFormatter.withChronology(IsoChronology.INSTANCE)

  /**
   * The offset uses the +HHMM pattern and is written as +0000 when zero; the bracketed zone region
   * id is optional and matched case-sensitively.
   */
  val ISO_ZONED_DATE_TIME_NO_SEPARATORS = new DateTimeFormatterBuilder()
    .parseCaseInsensitive()
    .append(ISO_LOCAL_DATE_OPT_DASHES)
    .appendLiteral('T')
    .append(ISO_LOCAL_TIME_OPT_COLONS)
    .optionalStart()
    .appendOffset("+HHMM", "+0000")
    .optionalStart()
    .appendLiteral('[')
    .parseCaseSensitive()
    .appendZoneRegionId()
    .appendLiteral(']')
    .toFormatter.withChronology(IsoChronology.INSTANCE)

}
