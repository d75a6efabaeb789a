package com.weldero.cem.otds.datamodel;

/**
 * Represents a response that carries no data.
 *
 */
public class EmptyResponse
	extends AbstractResponseImpl
{
}
