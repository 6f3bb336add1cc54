       01 ORDER-REQUEST.
          05 ORDER-ID          PIC S9(4) COMP.
          05 CUSTOMER-NAME     PIC X(20).
          05 AMOUNT            PIC S9(7)V99 COMP-3.
          05 ITEMS OCCURS 3 TIMES.
             10 ITEM-CODE      PIC X(8).
