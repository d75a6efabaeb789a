package com.weldero.cem.otds;

/**
 * Query parameter names used to construct URIs.
 *
 */
public class OtdsParameters {
	
	/**
	 * User partition name.
	 */
    static final String WHERE_PARTITION      = "where_partition_name";
    
    /**
     * Filter to restrict results.
     */
    static final String WHERE_FILTER         = "where_filter";
    
    /**
     * Limit page size of responses.
     */
    static final String PAGE_SIZE            = "page_size";
    
    /**
     * Limit result to N items.
     */
    static final String LIMIT                = "limit";
    
    /**
     * Cookie provided from a previous request.
     */
    static final String NEXT_PAGE_COOKIE     = "next_page_cookie";
    
    /**
     * Custom attribute type.
     */
    static final String WHERE_CA_TYPE = "where_ca_type";
    
    /**
     * Custom attribute name.
     */
    static final String WHERE_CA_NAME = "where_ca_name";
    
    /**
     * Custom attribute value.
     */
    static final String WHERE_CA_VALUE = "where_ca_value";
}
