/*
 * Checks one string against the rules a caller turns on. The required, digits-only and email rules
 * are public flags; the length limits are chained setters. isValid tests each enabled rule,
 * appends an error for each failure, and returns true only when the error list is empty.
 */
package com.lanravo;

import java.util.ArrayList;
import java.util.List;

public final class FieldValidator {
    private String value;
    private List<ValidationError> errors;
    /**
     * A length limit applies only after its setter has run, so an unset limit differs from a limit
     * of 0.
     */
    private boolean minLengthSet;
    private int minLength;
    private boolean maxLengthSet;
    private int maxLength;
    public boolean required;
    public boolean numericOnly;
    public boolean email;

    public FieldValidator(String value) {
        this.value = value;
        this.errors = new ArrayList();
    }

    public final FieldValidator setMinLength(int i) {
        this.minLengthSet = true;
        // Negative limits are clamped to 0.
        this.minLength = Math.max(0, i);
        return this;
    }

    public final FieldValidator setMaxLength(int i) {
        this.maxLengthSet = true;
        this.maxLength = Math.max(0, i);
        return this;
    }

    /**
     * A null value fails every enabled rule, even a minimum of 0. Errors are never cleared, so
     * calling again on a failing value appends them again. For example, "ab" with a minimum of 3
     * and numericOnly gives MIN_LENGTH and ONLY_NUMERIC.
     */
    public final boolean isValid() {
        if (this.required && (this.value == null || this.value.length() == 0)) {
            this.errors.add(ValidationError.NOT_EMPTY);
        }
        if (this.minLengthSet && (this.value == null || this.value.length() < this.minLength)) {
            this.errors.add(ValidationError.MIN_LENGTH);
        }
        if (this.maxLengthSet && (this.value == null || this.value.length() > this.maxLength)) {
            this.errors.add(ValidationError.MAX_LENGTH);
        }
        if (this.numericOnly && (this.value == null || !this.value.matches("^[0-9]+$"))) {
            this.errors.add(ValidationError.ONLY_NUMERIC);
        }
        if (this.email && (this.value == null || !this.value.matches("([\\w-]+(?:\\.[\\w-]+)*@(?:[\\w-]+\\.)+\\w{2,7})\\b"))) {
            this.errors.add(ValidationError.EMAIL);
        }
        if (this.errors.size() > 0) {
            return false;
        }
        return true;
    }

    public enum ValidationError {
        NOT_EMPTY,
        MIN_LENGTH,
        MAX_LENGTH,
        ONLY_NUMERIC,
        ONLY_ALPHA_NUMERIC,
        ONLY_ALPHA,
        CONTAINS_NUMERIC,
        CONTAINS_ALPHA,
        EQUALS,
        EMAIL,
        CREDIT_CARD
    }
}
