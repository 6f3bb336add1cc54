       01 CUSTOMER.
          05 CUST-ID           PIC S9(4) COMP.
          05 CUST-NAME         PIC X(20).
