%dw 1.0
%output application/json
---
{ total: 2 * 3 }
