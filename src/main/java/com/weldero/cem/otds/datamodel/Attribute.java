/*
 * Serializable bean for an attribute name and a raw, untyped list of values; setValues keeps the
 * caller's list itself rather than a copy, so later changes to that list show through getValues.
 */
package com.weldero.cem.otds.datamodel;

import java.io.Serializable;
import java.util.List;

/**
 * A named, multi-valued attribute of an entity.
 *
 */
public class Attribute
	implements Serializable
{
    static final long serialVersionUID = 1L;

    private String name;
    private List values;

    public String getName()
    {
        return name;
    }

    public void setName( final String name )
    {
        this.name = name;
    }

    public List getValues()
    {
        return values;
    }

    public void setValues( final List values )
    {
        this.values = values;
    }
}
