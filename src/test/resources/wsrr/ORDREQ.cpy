       01 ORDER-REQUEST.
          05 ORDER-ID          PIC S9(4) COMP.
          05 CUSTOMER-NAME     PIC X(20).
