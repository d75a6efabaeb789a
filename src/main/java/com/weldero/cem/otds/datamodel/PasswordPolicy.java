/*
 * Holds the settings of a password policy as nullable values and lets them be filled either
 * through plain setters or through a fluent Builder. Each builder method forwards its argument to
 * the matching setter on the entity returned by build() and returns the builder, so calls can be
 * chained in any order. Any further state, and the build() method itself, come from AbstractEntity
 * and its builder base. The class keeps no rules between fields and stores whatever is given,
 * including null and negative numbers.
 */
package com.weldero.cem.otds.datamodel;

public class PasswordPolicy extends AbstractEntity {

    /**
     * Every setting uses a boxed type, so a setting that was left unset reads as null, not as
     * zero.
     */
    private Integer passwordHistoryMaximumCount;
    private Integer daysBeforeNewPasswordMayBeChanged;
    private Integer passwordMaximumDuration;
    private Integer daysBeforeOldPasswordMayBeReused;
    private Integer lockoutFailureCount;
    private Integer lockoutDuration;
    private Integer minimumNumberOfCharacters;
    /**
     * The only flag in the policy; as a Boolean it can be true, false or null.
     */
    private Boolean complexPasswordValidationEnabled;
    private Integer minimumNumberOfDigits;
    private Integer minimumNumberOfSymbols;
    private Integer minimumNumberOfUppercase;
    private Integer minimumNumberOfLowercase;
    private Integer minimumChangesToPreviousPassword;

    /**
     * Returns the stored value as is; for a policy built without this setting the result is null,
     * and assigning it to an int would throw NullPointerException on unboxing.
     */
    public Integer getPasswordHistoryMaximumCount() {
        return passwordHistoryMaximumCount;
    }

    public void setPasswordHistoryMaximumCount(Integer passwordHistoryMaximumCount) {
        this.passwordHistoryMaximumCount = passwordHistoryMaximumCount;
    }

    public Integer getDaysBeforeNewPasswordMayBeChanged() {
        return daysBeforeNewPasswordMayBeChanged;
    }

    public void setDaysBeforeNewPasswordMayBeChanged(Integer daysBeforeNewPasswordMayBeChanged) {
        this.daysBeforeNewPasswordMayBeChanged = daysBeforeNewPasswordMayBeChanged;
    }

    public Integer getPasswordMaximumDuration() {
        return passwordMaximumDuration;
    }

    public void setPasswordMaximumDuration(Integer passwordMaximumDuration) {
        this.passwordMaximumDuration = passwordMaximumDuration;
    }

    public Integer getDaysBeforeOldPasswordMayBeReused() {
        return daysBeforeOldPasswordMayBeReused;
    }

    public void setDaysBeforeOldPasswordMayBeReused(Integer daysBeforeOldPasswordMayBeReused) {
        this.daysBeforeOldPasswordMayBeReused = daysBeforeOldPasswordMayBeReused;
    }

    public Integer getLockoutFailureCount() {
        return lockoutFailureCount;
    }

    public void setLockoutFailureCount(Integer lockoutFailureCount) {
        this.lockoutFailureCount = lockoutFailureCount;
    }

    public Integer getLockoutDuration() {
        return lockoutDuration;
    }

    public void setLockoutDuration(Integer lockoutDuration) {
        this.lockoutDuration = lockoutDuration;
    }

    public Integer getMinimumNumberOfCharacters() {
        return minimumNumberOfCharacters;
    }

    public void setMinimumNumberOfCharacters(Integer minimumNumberOfCharacters) {
        this.minimumNumberOfCharacters = minimumNumberOfCharacters;
    }

    /**
     * Returns null when the flag was never set, so a check such as if
     * (policy.getComplexPasswordValidationEnabled()) throws NullPointerException in that case.
     */
    public Boolean getComplexPasswordValidationEnabled() {
        return complexPasswordValidationEnabled;
    }

    public void setComplexPasswordValidationEnabled(Boolean complexPasswordValidationEnabled) {
        this.complexPasswordValidationEnabled = complexPasswordValidationEnabled;
    }

    public Integer getMinimumNumberOfDigits() {
        return minimumNumberOfDigits;
    }

    public void setMinimumNumberOfDigits(Integer minimumNumberOfDigits) {
        this.minimumNumberOfDigits = minimumNumberOfDigits;
    }

    public Integer getMinimumNumberOfSymbols() {
        return minimumNumberOfSymbols;
    }

    public void setMinimumNumberOfSymbols(Integer minimumNumberOfSymbols) {
        this.minimumNumberOfSymbols = minimumNumberOfSymbols;
    }

    public Integer getMinimumNumberOfUppercase() {
        return minimumNumberOfUppercase;
    }

    public void setMinimumNumberOfUppercase(Integer minimumNumberOfUppercase) {
        this.minimumNumberOfUppercase = minimumNumberOfUppercase;
    }

    public Integer getMinimumNumberOfLowercase() {
        return minimumNumberOfLowercase;
    }

    public void setMinimumNumberOfLowercase(Integer minimumNumberOfLowercase) {
        this.minimumNumberOfLowercase = minimumNumberOfLowercase;
    }

    public Integer getMinimumChangesToPreviousPassword() {
        return minimumChangesToPreviousPassword;
    }

    public void setMinimumChangesToPreviousPassword(Integer minimumChangesToPreviousPassword) {
        this.minimumChangesToPreviousPassword = minimumChangesToPreviousPassword;
    }

    /**
     * Fluent builder for PasswordPolicy; it defines only the setting methods, and the finished
     * entity is obtained from the inherited build().
     */
    public static class Builder extends AbstractEntity.AbstractEntityBuilder<PasswordPolicy> {
        /**
         * Supplies the concrete PasswordPolicy instance the inherited builder base works on.
         */
        @Override
        protected PasswordPolicy constructEntity() {
            return new PasswordPolicy();
        }

        /**
         * Writes the count into the entity returned by build() and returns this builder for
         * chaining; calling it twice, for example with 5 then 8, leaves 8.
         */
        public Builder passwordHistoryMaximumCount(Integer count) {
            build().setPasswordHistoryMaximumCount(count);
            return this;
        }

        public Builder daysBeforeNewPasswordMayBeChanged(Integer days) {
            build().setDaysBeforeNewPasswordMayBeChanged(days);
            return this;
        }

        /**
         * These methods are listed in a different order from the fields, which has no effect: each
         * one touches a single field, so chaining order does not matter.
         */
        public Builder lockoutFailureCount(Integer count) {
            build().setLockoutFailureCount(count);
            return this;
        }

        public Builder passwordMaximumDuration(Integer duration) {
            build().setPasswordMaximumDuration(duration);
            return this;
        }

        public Builder daysBeforeOldPasswordMayBeReused(Integer days) {
            build().setDaysBeforeOldPasswordMayBeReused(days);
            return this;
        }

        public Builder lockoutDuration(Integer duration) {
            build().setLockoutDuration(duration);
            return this;
        }

        public Builder minimumNumberOfCharacters(Integer count) {
            build().setMinimumNumberOfCharacters(count);
            return this;
        }

        public Builder minimumNumberOfDigits(Integer count) {
            build().setMinimumNumberOfDigits(count);
            return this;
        }

        public Builder minimumNumberOfSymbols(Integer count) {
            build().setMinimumNumberOfSymbols(count);
            return this;
        }

        public Builder minimumNumberOfUppercase(Integer count) {
            build().setMinimumNumberOfUppercase(count);
            return this;
        }

        public Builder minimumNumberOfLowercase(Integer count) {
            build().setMinimumNumberOfLowercase(count);
            return this;
        }

        public Builder minimumChangesToPreviousPassword(Integer count) {
            build().setMinimumChangesToPreviousPassword(count);
            return this;
        }

        /**
         * Passing null here puts the flag back to the unset state, which is not the same as false.
         */
        public Builder complexPasswordValidationEnabled(Boolean enabled) {
            build().setComplexPasswordValidationEnabled(enabled);
            return this;
        }
    }
}
