/*
 * Mutable bean for a password change, filled either through its setters or through the nested
 * Builder, whose chained calls write straight into one instance.
 */
package com.weldero.cem.otds.datamodel;

/**
 * Parameters of a password change or reset: the old password, left null for a reset, and the new
 * one.
 */
public class PasswordParams {

    private String oldPassword;
    private String newPassword;

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    /**
     * build hands back the one instance the builder holds, not a copy, so builder calls made after
     * build still change the returned object, and a second build returns that same object.
     */
    public static class Builder {
        private final PasswordParams params = new PasswordParams();

        public PasswordParams build() {
            return params;
        }

        public Builder oldPassword(final String oldPassword) {
            params.setOldPassword(oldPassword);
            return this;
        }

        public Builder newPassword(final String newPassword) {
            params.setNewPassword(newPassword);
            return this;
        }
    }
}
