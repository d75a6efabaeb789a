/*
 * Adds a user partition identifier to the base entity, and gives the builder a fluent setter that
 * writes it onto the same lazily built instance.
 */
package com.weldero.cem.otds.datamodel;

/**
 * Base class for entities that belong to a user partition.
 *
 */
public abstract class AbstractUserPartitionEntity
	extends AbstractEntity
{

    private String userPartitionID;

    public String getUserPartitionID()
    {
        return userPartitionID;
    }

    public void setUserPartitionID( final String userPartitionID )
    {
        this.userPartitionID = userPartitionID;
    }

    public static abstract class AbstractUserPartitionEntityBuilder<T extends AbstractUserPartitionEntity>
    extends AbstractEntity.AbstractEntityBuilder<T> {

        /**
         * Returns the raw builder type, the same way the inherited fluent setters do.
         */
        public AbstractUserPartitionEntityBuilder userPartitionID(final String value) {
            build().setUserPartitionID(value);

            return this;
        }
    }
}
