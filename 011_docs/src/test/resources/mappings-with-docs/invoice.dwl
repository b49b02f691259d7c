%dw 1.0
%output application/csv
---
/**
 * Writes an invoice's lines as CSV.
 */
{ lines: payload.lines }
