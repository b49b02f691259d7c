%dw 1.0
%input payload application/json
%output application/json
/** The total of one order. */
%function total(order) order.price * order.qty
---
/**
 * Turns orders into a list of totals.
 */
{ totals: payload.orders map total($) }
