/*
 * Group entity within a user partition; its builder supplies a new Group as the instance that the
 * inherited fluent setters fill.
 */
package com.weldero.cem.otds.datamodel;

/**
 * Represents a group within OTDS
 *
 */
public class Group
	extends AbstractUserPartitionEntity
{
    public static class Builder extends AbstractUserPartitionEntityBuilder<Group> {
        @Override
        protected Group constructEntity() {
            return new Group();
        }
    }
}
