package com.weldero.cem.otds.datamodel;

/**
 * Encapsulates the return value from calls that return a {@code boolean} result.
 *
 */
public class BooleanResponse
	extends AbstractResponseImpl
{

    /**
     * Stays 0, read as false, until a value is set.
     */
    private int returnValue;
    
    public BooleanResponse() {
    	returnValue = 0;
    }

    public void setReturnValue( final int returnValue )
    {
        this.returnValue = returnValue;
    }

    public int getReturnValue()
    {
        return returnValue;
    }
    
    /**
     * Returns true if the {@link #getReturnValue()} is not {@code 0}
     */
    public boolean isTrue() {
    	// Any non-zero value, negatives included, counts as true.
    	if (returnValue == 0) {
    		return false;
    	} else {
    		return true;
    	}
    }
}
