%dw 1.0
%output application/json
---
{ total: price * 3 }
