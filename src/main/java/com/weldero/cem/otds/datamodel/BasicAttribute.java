package com.weldero.cem.otds.datamodel;

/**
 * A single-valued name and value pair, such as a header or a cookie.
 *
 */
public class BasicAttribute
{
    private String name;
    /**
     * One value per name; unlike Attribute, this holds no list and is not Serializable.
     */
    private String value;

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
