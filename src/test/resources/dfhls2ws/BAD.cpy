       01 BAD-REQUEST.
          05.
