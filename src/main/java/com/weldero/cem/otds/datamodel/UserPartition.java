/*
 * Entity that adds two organizational unit ids, one for groups and one for users, to what
 * AbstractEntity provides, with a Builder that writes each id through build().
 */
package com.weldero.cem.otds.datamodel;

/**
 * User Partition
 *
 */
public class UserPartition extends AbstractEntity {

    /**
     * Stored as given; null means no id was set.
     */
    private String groupsOrganizationalUnitID;
    private String usersOrganizationalUnitID;

    public String getGroupsOrganizationalUnitID() {
        return groupsOrganizationalUnitID;
    }

    public void setGroupsOrganizationalUnitID(String groupsOrganizationalUnitID) {
        this.groupsOrganizationalUnitID = groupsOrganizationalUnitID;
    }

    public String getUsersOrganizationalUnitID() {
        return usersOrganizationalUnitID;
    }

    public void setUsersOrganizationalUnitID(String usersOrganizationalUnitID) {
        this.usersOrganizationalUnitID = usersOrganizationalUnitID;
    }

    /**
     * Its methods write into the entity returned by the inherited build() and return this builder,
     * so both ids can be set in one chain.
     */
    public static class Builder extends AbstractEntity.AbstractEntityBuilder<UserPartition> {
        @Override
        protected UserPartition constructEntity() {
            return new UserPartition();
        }

        public Builder groupsOrganizationalUnitID(final String id) {
            build().setGroupsOrganizationalUnitID(id);
            return this;
        }

        public Builder usersOrganizationalUnitID(final String id) {
            build().setUsersOrganizationalUnitID(id);
            return this;
        }
    }
}
