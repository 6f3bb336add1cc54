       01 ORDER-RESPONSE.
          05 RESULT-CODE       PIC S9(4) COMP.
          05 MESSAGE-TEXT      PIC X(40).
