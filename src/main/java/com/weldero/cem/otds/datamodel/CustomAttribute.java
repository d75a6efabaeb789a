package com.weldero.cem.otds.datamodel;

import java.io.Serializable;

/**
 * A custom attribute of an entity: its type, name and value, as the where_ca_* filters name them.
 *
 */
public class CustomAttribute
	implements Serializable
{
    /**
     * Fixed at 1 so serialized forms stay readable across compatible field changes; Attribute uses
     * the same value.
     */
    static final long serialVersionUID = 1L;

    private String type;
    private String name;
    private String value;

    public String getType()
    {
        return type;
    }

    public void setType( final String type )
    {
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public void setName( final String name )
    {
        this.name = name;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue( final String value )
    {
        this.value = value;
    }
}
