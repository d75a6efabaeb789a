package com.weldero.cem.otds.datamodel;

/**
 * Represents an organizational unit in the OTDS object hierarchy.
 *
 */
public class OrganizationalUnit
	extends AbstractUserPartitionEntity
{
    /**
     * Extends the base builder, so it has no userPartitionID method even though the entity carries
     * one.
     */
    public static class Builder extends AbstractEntityBuilder<OrganizationalUnit> {
        @Override
        protected OrganizationalUnit constructEntity() {
            return new OrganizationalUnit();
        }
    }
}
