/*
 * Holds the common fields of a directory entity plus named, multi-valued attributes kept in an
 * insertion-ordered map keyed by name. The array form of the attributes is rebuilt from that map
 * on read whenever the map is non-empty, and setting an array replaces the map's contents. The
 * nested builder lazily creates one entity through a subclass hook, then sends each fluent call to
 * the matching setter on that same instance.
 */
package com.weldero.cem.otds.datamodel;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Base representation of an entity constructed by XMLAPI
 * calls.
 *
 */
public class AbstractEntity
	implements Serializable
{
    static final long serialVersionUID = 5562170622755727067L;

    private static final Logger LOGGER = Logger.getLogger( AbstractEntity.class );

    private String description;
    private String id;
    private String location;
    private String name;
    private String objectClass;
    /**
     * Holds the array last passed to setValues or last rebuilt by getValues; it is returned as-is
     * only while the map is empty.
     */
    private Attribute [] values;
    private CustomAttribute[] customAttributes;
    /**
     * Insertion order fixes the order of the array from getValues; putting a repeated name
     * replaces the attribute but keeps its first position.
     */
    private final Map<String,Attribute> valuesByName = new LinkedHashMap<String,Attribute>();

    public String getDescription()
    {
        return description;
    }

    public void setDescription( final String value )
    {
        description = value;
    }

    public String getId()
    {
        return id;
    }

    public void setId( final String value )
    {
        id = value;
    }

    public String getLocation()
    {
        return location;
    }

    public void setLocation( final String value )
    {
        location = value;
    }

    public String getName()
    {
        return name;
    }

    public void setName( final String value )
    {
        name = value;
    }

    public String getObjectClass()
    {
        return objectClass;
    }

    public void setObjectClass( final String value )
    {
        objectClass = value;
    }

    public Attribute [] getValues()
    {
        // With an empty map, the stored array is returned unchanged, and it may be null.
        if( valuesByName.size() > 0 )
        {
            // A fresh array is built on each call, so edits to a returned array do not reach the
            // map.
            values = new Attribute[ valuesByName.keySet().size() ];
            int count = 0;

            Iterator<Map.Entry<String,Attribute>> iterator = valuesByName.entrySet().iterator();

            while( count < values.length && iterator.hasNext() )
            {
                Map.Entry<String,Attribute> nameValuePair = iterator.next();
                values[ count++ ] = nameValuePair.getValue();
            }
        }

        return values;
    }

    public List getValues( final String attribute )
    {
        // Gives the Attribute's own list, or null when no attribute has that name.
        Attribute attributeHolder = valuesByName.get( attribute );

        if( attributeHolder != null )
        {
            return attributeHolder.getValues();
        }
        else
        {
            return null;
        }
    }
    
    public Object getValue( final String attribute ) {
        List list = getValues(attribute);
        // An empty list and a missing attribute both give null; for the list ["a","b"] the result
        // is "a".
        if (list != null && list.size() > 0){
        	return list.get(0);
        } else  {
        	return null;
        }
    }
    public void setValues( final Attribute [] attributes )
    {
        // Clearing first drops attributes from earlier calls. With duplicate names in the array
        // the map keeps the last one, so getValues then returns fewer entries than were passed in.
        valuesByName.clear();
        values = attributes;

        if( attributes != null )
        {
            for( Attribute attribute : attributes )
            {
                // A null element throws NullPointerException here.
                valuesByName.put( attribute.getName(), attribute );
            }
        }
    }

    /**
     * Adds or replaces one attribute without clearing the others; the stored array catches up on
     * the next getValues call.
     */
    public void setValues( final String name, final List values )
    {
        Attribute attributeHolder = new Attribute();

        attributeHolder.setName( name );
        attributeHolder.setValues( values );
        valuesByName.put( name, attributeHolder );
    }
    
    public void setValue( final String name, final Object value ) {
    	// Wraps the single value in a fixed-size one-element list.
    	setValues( name, Arrays.asList( value ) );
    }

    public CustomAttribute[] getCustomAttributes() {
        return customAttributes;
    }

    public void setCustomAttributes(final CustomAttribute[] customAttributes) {
        this.customAttributes = customAttributes;
    }

    public static abstract class AbstractEntityBuilder<T extends AbstractEntity> {

        private T entity;

        /**
         * Returns the entity, constructing it on first use.
         * @return entity.
         */
        public T build() {
            // Because creation is lazy, every fluent call and the final build() act on one
            // instance, and a builder cannot produce a second separate entity.
            if( null == entity ) {
                entity = constructEntity();
            }

            return entity;
        }

        /**
         * Construct a new entity.
         * @return entity.
         */
        protected abstract T constructEntity();


        /**
         * Fluent setters return the raw builder type, so chained calls lose the generic entity
         * type.
         */
        public AbstractEntityBuilder description(final String description) {
            build().setDescription(description);
            return this;
        }

        public AbstractEntityBuilder id(final String id) {
            build().setId(id);
            return this;
        }

        public AbstractEntityBuilder location(final String location) {
            build().setLocation(location);
            return this;
        }

        public AbstractEntityBuilder name(final String name) {
            build().setName(name);
            return this;
        }

        public AbstractEntityBuilder objectClass(final String objectClass) {
            build().setObjectClass(objectClass);
            return this;
        }

        public AbstractEntityBuilder values(final Attribute [] attributes) {
            build().setValues(attributes);
            return this;
        }

        public AbstractEntityBuilder value(final String name, final Object value) {
            build().setValue(name, value);
            return this;
        }

        public AbstractEntityBuilder customAttributes(final CustomAttribute[] customAttributes) {
            build().setCustomAttributes(customAttributes);
            return this;
        }
    }
}
