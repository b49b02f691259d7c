%dw 1.0
%output application/json
/** The greeting's first word. */
%var hello = "Hello"
---
/**
 * Greets the payload's name.
 */
{ message: hello ++ " " ++ payload.name }
