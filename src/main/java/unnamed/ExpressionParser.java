/*
 * Evaluates an arithmetic formula string by recursive descent and stores the double in result
 * as soon as the object is built. The cursor i walks vzo, which ends in an appended '|' sentinel.
 * plusMinus handles + and -, krat handles * and /, and total picks a parenthesised group, a number
 * or a name as the operand, so * and / bind tighter and both levels run left to right. Errors
 * never throw: they append a line to cv.statusText, may set flags on cv depending on mode, and
 * the failed step gives 0.0 or leaves the running value unchanged.
 */
package unnamed;

public final class ExpressionParser {
    /**
     * Holds the formula text; after computeExpression it carries the trailing '|' that end() stops
     * at.
     */
    public String vzo;
    public Calculator cv;
    /**
     * mode is compared only with 0.0 and 1.0. At 0.0, errors also set cv.evalError or
     * cv.message. At 1.0, a matched user name clears evalError first and reports a missing
     * value.
     */
    public double mode;
    /**
     * Index of the character being examined. Every parsing method reads and advances it, so the
     * order in which the methods are called matters.
     */
    public int i;
    public double result;

    public ExpressionParser(String vzo, double mode, Calculator cv) {
        this.vzo = vzo;
        this.mode = mode;
        this.cv = cv;
        // Parsing runs here, so result is ready as soon as new returns; zatvorky relies on this for
        // nested groups.
        this.result = this.computeExpression();
    }

    public final double computeExpression() {
        this.i = 0;
        // '|' marks the end of the formula
        this.vzo = this.vzo + "|";
        return this.plusMinus();
    }

    /**
     * Lowest precedence level: takes a term from krat, then folds in further terms while the
     * cursor sits on + or -, so "8-2-1" gives (8-2)-1 = 5. A leading minus is read by total as
     * the sign of the first operand: "-5" gives -5.
     */
    public final double plusMinus() {
        double value = this.krat();

        while ((this.vzo.charAt(this.i) == '+' || this.vzo.charAt(this.i) == '-') && !this.end()) {
            // The cursor moves past the operator first, so the operator is read back at i - 1.
            this.i++;
            if (this.vzo.charAt(this.i - 1) == '+') {
                value += this.krat();
            }

            if (this.vzo.charAt(this.i - 1) == '-') {
                value -= this.krat();
            }
        }

        return value;
    }

    /**
     * Same scheme one level higher, for * and /, with operands from total; "2+3*4" gives 2 + 12 =
     * 14.
     */
    public final double krat() {
        double value = this.total();

        while ((this.vzo.charAt(this.i) == '*' || this.vzo.charAt(this.i) == '/') && !this.end()) {
            this.i++;
            if (this.vzo.charAt(this.i - 1) == '*') {
                value *= this.total();
            }

            if (this.vzo.charAt(this.i - 1) == '/') {
                double divisor;
                // A zero divisor logs the message and leaves value as it was, so "6/0" yields 6.
                // evalError is set only when mode is 0.0.
                if ((divisor = this.total()) != 0.0) {
                    value /= divisor;
                } else {
                    this.vypis("Delenie nulou");
                    if (this.mode == 0.0) {
                        this.cv.evalError = true;
                    }
                }
            }
        }

        return value;
    }

    /**
     * Appends the message and a newline to cv.statusText, so messages from nested groups collect in
     * the same log.
     */
    public final void vypis(String message) {
        this.cv.statusText = this.cv.statusText + message + "\n";
    }

    /**
     * Chooses the operand from the cursor: '-' negates the operand after it, as in "2*-3", '('
     * goes to zatvorky, a digit to cislo, a letter to funkcia. Each test reads the cursor after
     * the previous branch has moved it. Anything else returns 0.0 and leaves the cursor where it
     * was.
     */
    public final double total() {
        double value = 0.0;
        if (this.vzo.charAt(this.i) == '-') {
            this.i++;
            return -this.total();
        }

        if (this.vzo.charAt(this.i) == '(') {
            value = this.zatvorky();
        }

        if (this.cifra()) {
            value = this.cislo();
        }

        if (this.pismeno()) {
            value = this.funkcia();
        }

        return value;
    }

    /**
     * Evaluates one group that starts at '(' and leaves the cursor just past its matching ')'.
     * Functions call it once per argument, so a two-argument name is written as two groups, as in
     * pow(2)(3).
     */
    public final double zatvorky() {
        String inner = "";
        if (this.vzo.charAt(this.i) != '(') {
            this.vypis("Ch\u00fdba (");
            if (this.mode == 0.0) {
                this.cv.message = "Vo vzorci ch\u00fdba (";
            }
        }

        // Each '(' adds one to the depth and each ')' removes one, so in "(1+(2))" the scan stops
        // at the final ')' when depth returns to 0.
        int depth = 1;

        while (depth != 0 && !this.end()) {
            this.i++;
            inner = inner + this.vzo.charAt(this.i);
            if (this.vzo.charAt(this.i) == '(') {
                depth++;
            }

            if (this.vzo.charAt(this.i) == ')') {
                depth--;
            }

            // Reaching the '|' sentinel while the group is still open logs the missing ')'
            // message; the loop then ends through end().
            if (this.i == this.vzo.length() - 1 && this.vzo.charAt(this.i) != ')') {
                this.vypis("Ch\u00fdba )");
                if (this.mode == 0.0) {
                    this.cv.message = "Vo vzorci ch\u00fdba )";
                }
            }
        }

        // Steps past the closing ')', but not past the '|' of an unclosed group. The copied text
        // then drops its last character, that ')' or '|': for "(1+2)", inner is "1+2)" before
        // trimming and "1+2" after. A name at the end, as "sin", copies nothing.
        if (!this.end()) {
            this.i++;
        }
        inner = inner.substring(0, Math.max(0, inner.length() - 1));
        // The group is evaluated by a new parser that shares mode and cv, so its errors go to
        // the same log and flags.
        return new ExpressionParser(inner, this.mode, this.cv).result;
    }

    /**
     * Reads a run of digits, an optional fraction after ',' or '.', and an optional exponent after
     * 'E'.
     */
    public final double cislo() {
        double value = 0.0;
        int sign = 1;
        // total calls this only on a digit, so the sign branches are reached through the exponent
        // recursion below: in "1E-3", the exponent is read as -3, in "1E+3" as 3.
        if (this.vzo.charAt(this.i) == '-') {
            sign = -1;
            this.i++;
        } else if (this.vzo.charAt(this.i) == '+') {
            this.i++;
        }

        while (this.cifra() && !this.end()) {
            // Builds the integer part digit by digit: "42" gives 0*10+4 = 4, then 4*10+2 = 42.
            value = value * 10.0 + Integer.parseInt(String.valueOf(this.vzo.charAt(this.i)));
            this.i++;
        }

        if (this.vzo.charAt(this.i) == ',' || this.vzo.charAt(this.i) == '.') {
            double place = 0.1;

            // Each fraction digit is weighted by place, which starts at 0.1 and shrinks tenfold
            // after each digit: "3,25" gives 3 + 0.2 + 0.05 = 3.25.
            for (this.i++; this.cifra() && !this.end(); place /= 10.0) {
                value += place * Integer.parseInt(String.valueOf(this.vzo.charAt(this.i)));
                this.i++;
            }
        }

        // The exponent is parsed recursively, so it may have its own sign and fraction. The
        // mantissa is then scaled by Calculator.power(10.0, exponent), and an 'E' right after a
        // number is never read as a name.
        if (this.vzo.charAt(this.i) == 'E') {
            this.i++;
            value *= Calculator.power(10.0, this.cislo());
        }

        return value * sign;
    }

    public final boolean end() {
        // True when the cursor sits on the '|' sentinel.
        return this.vzo.charAt(this.i) == '|';
    }

    /**
     * Reads a name and evaluates it, trying built-in constants and functions first. Only when
     * cv.screen is 2 are the entries of the current set tried. Any unmatched name yields 0.0
     * and a log line.
     */
    public final double funkcia() {
        double result = 0.0;

        String s;
        // A name is a run of ASCII letters, '_' and '^'; digits are not part of it.
        for (s = ""; (this.pismeno() || this.vzo.charAt(this.i) == '_' || this.vzo.charAt(this.i) == '^') && !this.end(); this.i++) {
            s = s + this.vzo.charAt(this.i);
        }

        if (s.equals("pi")) {
            result = Math.PI;
        } else if (s.equals("ee")) {
            result = Math.E;
        } else if (s.equals("sin")) {
            result = Math.sin(this.zatvorky());
        } else if (s.equals("cos")) {
            result = Math.cos(this.zatvorky());
        } else if (!s.equals("tg") && !s.equals("tan")) {
            if (!s.equals("cotg") && !s.equals("cotan")) {
                if (s.equals("sind")) {
                    // Degree variants convert the argument by pi/180 before the radian function,
                    // so sind(90) evaluates sin(pi/2).
                    result = Math.sin(this.zatvorky() * Math.PI / 180.0);
                } else if (s.equals("cosd")) {
                    result = Math.cos(this.zatvorky() * Math.PI / 180.0);
                } else if (!s.equals("tgd") && !s.equals("tand")) {
                    if (!s.equals("cotgd") && !s.equals("cotand")) {
                        if (s.equals("pow")) {
                            // pow reads its base and exponent from two consecutive groups. It
                            // accepts a positive base, a zero base with a positive exponent, or a
                            // negative base with a nonzero whole exponent. So pow(-2)(3) passes,
                            // while pow(-8)(0.5) and pow(0)(0) are rejected with result 0.0.
                            double base = this.zatvorky();
                            double exponent = this.zatvorky();
                            if (base == 0.0 && exponent > 0.0 || base < 0.0 && exponent != 0.0 && Math.floor(exponent) == exponent || base > 0.0) {
                                result = Calculator.power(base, exponent);
                            } else {
                                this.vypis("Z\u00e1klad alebo exponent je chybn\u00fd");
                                if (this.mode == 0.0) {
                                    this.cv.evalError = true;
                                }
                            }
                        } else if (s.equals("root")) {
                            double base = this.zatvorky();
                            // root uses the reciprocal of its second group as the exponent, so
                            // root(8)(3) is power(8, 1/3). A negative base passes only when that
                            // reciprocal is a whole nonzero number, as with n = 1.
                            double exponent = 1.0 / this.zatvorky();
                            if (base == 0.0 && exponent > 0.0 || base < 0.0 && exponent != 0.0 && Math.floor(exponent) == exponent || base > 0.0) {
                                result = Calculator.power(base, exponent);
                            } else {
                                this.vypis("Z\u00e1klad alebo exponent je chybn\u00fd");
                                if (this.mode == 0.0) {
                                    this.cv.evalError = true;
                                }
                            }
                        } else if (s.equals("abs")) {
                            result = Math.abs(this.zatvorky());
                        } else {
                            if (s.equals("prh")) {
                                double value;
                                // prh returns the reciprocal; a zero argument is logged and gives
                                // 0.0.
                                if ((value = this.zatvorky()) != 0.0) {
                                    result = 1.0 / value;
                                } else {
                                    this.vypis("Ned\u00e1 sa urobi\u0165 prevr\u00e1ten\u00e1 hodnota z \u010d\u00edsla 0");
                                    if (this.mode == 0.0) {
                                        this.cv.evalError = true;
                                    }
                                }
                            } else if (s.equals("opc")) {
                                result = -this.zatvorky();
                            } else if (s.equals("fakt")) {
                                // fakt truncates its argument toward zero through a float
                                // before calling cv.factorial, so fakt(5.9) uses 5.
                                result = this.cv.factorial((int) (float) this.zatvorky());
                            } else if (s.equals("clcp")) {
                                double dividend = this.zatvorky();
                                double divisor;
                                // The divisor is checked after truncation, so clcp(7)(0.5) is
                                // a division by zero too.
                                if ((int) (float) (divisor = this.zatvorky()) != 0) {
                                    // clcp truncates both groups to int and divides as integers:
                                    // clcp(7.9)(2) is 7 / 2 = 3.
                                    result = (int) (float) dividend / (int) (float) divisor;
                                } else {
                                    this.vypis("Delenie nulou");
                                    if (this.mode == 0.0) {
                                        this.cv.evalError = true;
                                    }
                                }
                            } else if (s.equals("zv")) {
                                double dividend = this.zatvorky();
                                double divisor;
                                if ((int) (float) (divisor = this.zatvorky()) != 0) {
                                    // zv gives the integer remainder of the truncated values:
                                    // zv(7)(3) is 1, and zv(-7)(3) is -1 because Java's % keeps
                                    // the dividend's sign.
                                    result = (int) (float) dividend % (int) (float) divisor;
                                } else {
                                    this.vypis("Delenie nulou");
                                    if (this.mode == 0.0) {
                                        this.cv.evalError = true;
                                    }
                                }
                            } else if (s.equals("log")) {
                                result = Calculator.ln(this.zatvorky());
                            } else if (s.equals("logd")) {
                                result = Calculator.log10(this.zatvorky());
                            } else if (s.equals("arcsin")) {
                                result = this.cv.asin(this.zatvorky());
                            } else if (s.equals("arccos")) {
                                result = this.cv.acos(this.zatvorky());
                            } else if (!s.equals("arctan") && !s.equals("arctg")) {
                                if (s.equals("arcsind")) {
                                    result = this.cv.asin(this.zatvorky()) * 180.0 / Math.PI;
                                } else if (s.equals("arccosd")) {
                                    result = this.cv.acos(this.zatvorky()) * 180.0 / Math.PI;
                                } else if (!s.equals("arctand") && !s.equals("arctgd")) {
                                    // Every FunctionDef in cv.currentFormula().functions whose name
                                    // equals s is evaluated through cv.variableValue, and a later
                                    // match overwrites an earlier one.
                                    if (this.cv.screen == 2) {
                                        boolean found = false;

                                        for (int j = 0; j < this.cv.currentFormula().functions.length; ++j) {
                                            if (s.equals(this.cv.currentFormula().functions[j].name)) {
                                                found = true;
                                                // With mode at 1.0, evalError is cleared before the
                                                // lookup and checked after it, so only a flag raised
                                                // during this lookup logs the missing-value message.
                                                if (this.mode == 1.0) {
                                                    this.cv.evalError = false;
                                                }

                                                result = this.cv.variableValue(this.cv.currentFormula().functions[j].name);
                                                if (this.cv.evalError && this.mode == 1.0) {
                                                    this.vypis("Ch\u00fdba hodnota: " + s);
                                                }
                                            }
                                        }

                                        // A name that is not found is logged. With mode at 0.0, the
                                        // same text is also stored in cv.message.
                                        if (!found) {
                                            this.vypis("Nedefinovan\u00e9: " + s);
                                            if (this.mode == 0.0) {
                                                this.cv.message = "Nedefinovan\u00e9: " + s;
                                            }
                                        }
                                    } else {
                                        this.vypis("Nezn\u00e1ma funkcia: " + s);
                                    }
                                } else {
                                    result = this.cv.atan(this.zatvorky()) * 180.0 / Math.PI;
                                }
                            } else {
                                result = this.cv.atan(this.zatvorky());
                            }
                        }
                    } else {
                        // Degree cotangent is cos/sin of the converted angle and is rejected when
                        // the sine is exactly 0.0, as for cotgd(0).
                        double angle = this.zatvorky() * Math.PI / 180.0;
                        if (Math.sin(angle) != 0.0) {
                            result = Math.cos(angle) / Math.sin(angle);
                        } else {
                            this.vypis("Kotangens nie je definovany");
                            if (this.mode == 0.0) {
                                this.cv.evalError = true;
                            }
                        }
                    }
                } else {
                    double angle = this.zatvorky() * Math.PI / 180.0;
                    // The tangent is rejected only when the cosine comes out exactly 0.0.
                    if (Math.cos(angle) != 0.0) {
                        result = Math.tan(angle);
                    } else {
                        this.vypis("Tangens nie je definovany");
                        if (this.mode == 0.0) {
                            this.cv.evalError = true;
                        }
                    }
                }
            } else {
                // Radian cotangent uses the same sine check without the degree conversion.
                double angle = this.zatvorky();
                if (Math.sin(angle) != 0.0) {
                    result = Math.cos(angle) / Math.sin(angle);
                } else {
                    this.vypis("Kotangens nie je definovany");
                    if (this.mode == 0.0) {
                        this.cv.evalError = true;
                    }
                }
            }
        } else {
            double angle = this.zatvorky();
            if (Math.cos(angle) != 0.0) {
                result = Math.tan(angle);
            } else {
                this.vypis("Tangens nie je definovany");
                if (this.mode == 0.0) {
                    this.cv.evalError = true;
                }
            }
        }

        return result;
    }

    /**
     * True only for ASCII a–z and A–Z at the cursor.
     */
    public final boolean pismeno() {
        boolean result = false;
        if (this.vzo.charAt(this.i) == 'a' || this.vzo.charAt(this.i) == 'b' || this.vzo.charAt(this.i) == 'c' || this.vzo.charAt(this.i) == 'd' || this.vzo.charAt(this.i) == 'e' || this.vzo.charAt(this.i) == 'f' || this.vzo.charAt(this.i) == 'g' || this.vzo.charAt(this.i) == 'h' || this.vzo.charAt(this.i) == 'i' || this.vzo.charAt(this.i) == 'j' || this.vzo.charAt(this.i) == 'k' || this.vzo.charAt(this.i) == 'l' || this.vzo.charAt(this.i) == 'm' || this.vzo.charAt(this.i) == 'n' || this.vzo.charAt(this.i) == 'o' || this.vzo.charAt(this.i) == 'p' || this.vzo.charAt(this.i) == 'q' || this.vzo.charAt(this.i) == 'r' || this.vzo.charAt(this.i) == 's' || this.vzo.charAt(this.i) == 't' || this.vzo.charAt(this.i) == 'u' || this.vzo.charAt(this.i) == 'v' || this.vzo.charAt(this.i) == 'w' || this.vzo.charAt(this.i) == 'x' || this.vzo.charAt(this.i) == 'y' || this.vzo.charAt(this.i) == 'z' || this.vzo.charAt(this.i) == 'A' || this.vzo.charAt(this.i) == 'B' || this.vzo.charAt(this.i) == 'C' || this.vzo.charAt(this.i) == 'D' || this.vzo.charAt(this.i) == 'E' || this.vzo.charAt(this.i) == 'F' || this.vzo.charAt(this.i) == 'G' || this.vzo.charAt(this.i) == 'H' || this.vzo.charAt(this.i) == 'I' || this.vzo.charAt(this.i) == 'J' || this.vzo.charAt(this.i) == 'K' || this.vzo.charAt(this.i) == 'L' || this.vzo.charAt(this.i) == 'M' || this.vzo.charAt(this.i) == 'N' || this.vzo.charAt(this.i) == 'O' || this.vzo.charAt(this.i) == 'P' || this.vzo.charAt(this.i) == 'Q' || this.vzo.charAt(this.i) == 'R' || this.vzo.charAt(this.i) == 'S' || this.vzo.charAt(this.i) == 'T' || this.vzo.charAt(this.i) == 'U' || this.vzo.charAt(this.i) == 'V' || this.vzo.charAt(this.i) == 'W' || this.vzo.charAt(this.i) == 'X' || this.vzo.charAt(this.i) == 'Y' || this.vzo.charAt(this.i) == 'Z') {
            result = true;
        }

        return result;
    }

    /**
     * True only for ASCII '0'–'9' at the cursor.
     */
    public final boolean cifra() {
        boolean result = false;
        if (this.vzo.charAt(this.i) == '0' || this.vzo.charAt(this.i) == '1' || this.vzo.charAt(this.i) == '2' || this.vzo.charAt(this.i) == '3' || this.vzo.charAt(this.i) == '4' || this.vzo.charAt(this.i) == '5' || this.vzo.charAt(this.i) == '6' || this.vzo.charAt(this.i) == '7' || this.vzo.charAt(this.i) == '8' || this.vzo.charAt(this.i) == '9') {
            result = true;
        }

        return result;
    }
}
