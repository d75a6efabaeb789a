/*
 * Concrete user entity adding no state; its Builder only supplies the User instance to the
 * inherited builder.
 */
package com.weldero.cem.otds.datamodel;

public class User extends AbstractUserPartitionEntity {
    public static class Builder extends AbstractUserPartitionEntity.AbstractUserPartitionEntityBuilder<User> {
        @Override
        protected User constructEntity() {
            return new User();
        }
    }
}
