       01 ORDER-REQUEST.
          05 RATE              PIC S9V9 COMP-3 VALUE 1.5.
          05 CUSTOMER-NAME     PIC X(20).
