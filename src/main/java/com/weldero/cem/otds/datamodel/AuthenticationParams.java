/*
 * Carries the inputs of one authenticate call as mutable fields with getters and setters. A nested
 * builder fills a single instance created in its constructor. The builder has a fluent method for
 * every field except the cookies list, which can only be set through setCookiesList on the built
 * object. No field is checked or given a default, so any field left unset stays null.
 */
package com.weldero.cem.otds.datamodel;

import org.apache.log4j.Logger;

/**
 * Represents the parameters passed to the Authenticate call.
 *
 */
public class AuthenticationParams {

    private static final Logger LOGGER = Logger.getLogger( AuthenticationParams.class );

    private String authenticator;
    private String clientData;
    private String continuationContext;
    /**
     * Cookie and header entries are kept as BasicAttribute arrays, exactly as passed in.
     */
    private BasicAttribute [] cookiesList;
    private BasicAttribute [] headersList;
    /**
     * Password and secureSecret are plain String fields with public getters, so they can be read
     * back from this object for as long as it exists.
     */
    private String password;
    private String remoteAddr;
    private String remoteHost;
    private String sourceResourceId;
    private String targetResourceId;
    private String tokenBinary;
    private String userName;
    private String secureSecret;

    public String getAuthenticator()
    {
        return authenticator;
    }

    public void setAuthenticator( final String authenticator )
    {
        this.authenticator = authenticator;
    }

    public String getClientData()
    {
        return clientData;
    }

    public void setClientData( final String clientData )
    {
        this.clientData = clientData;
    }

    public String getContinuationContext()
    {
        return continuationContext;
    }

    public void setContinuationContext( final String continuationContext )
    {
        this.continuationContext = continuationContext;
    }

    /**
     * Returns the stored array itself, so a change the caller makes to it shows up here as well.
     */
    public BasicAttribute [] getCookiesList()
    {
        return cookiesList;
    }

    /**
     * The only way to set cookies, because the builder offers no cookies method.
     */
    public void setCookiesList( final BasicAttribute [] cookiesList )
    {
        this.cookiesList = cookiesList;
    }

    public BasicAttribute [] getHeadersList()
    {
        return headersList;
    }

    public void setHeadersList( final BasicAttribute [] headersList )
    {
        this.headersList = headersList;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword( final String password )
    {
        this.password = password;
    }

    public String getRemoteAddr()
    {
        return remoteAddr;
    }

    public void setRemoteAddr( final String remoteAddr )
    {
        this.remoteAddr = remoteAddr;
    }

    public String getRemoteHost()
    {
        return remoteHost;
    }

    public void setRemoteHost( final String remoteHost )
    {
        this.remoteHost = remoteHost;
    }

    public String getSecureSecret()
    {
        return secureSecret;
    }

    public void setSecureSecret( final String secureSecret )
    {
        this.secureSecret = secureSecret;
    }

    public String getSourceResourceId()
    {
        return sourceResourceId;
    }

    public void setSourceResourceId( final String sourceResourceId )
    {
        this.sourceResourceId = sourceResourceId;
    }

    public String getTargetResourceId()
    {
        return targetResourceId;
    }

    public void setTargetResourceId( final String targetResourceId )
    {
        this.targetResourceId = targetResourceId;
    }

    public String getTokenBinary()
    {
        return tokenBinary;
    }

    public void setTokenBinary( final String tokenBinary )
    {
        this.tokenBinary = tokenBinary;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName( final String userName )
    {
        this.userName = userName;
    }

    public static class Builder {

        /**
         * Created once in the constructor; every fluent call writes to this same object.
         */
        private AuthenticationParams params;

        public Builder() {
            params = new AuthenticationParams();
        }

        /**
         * Returns the same instance on every call, so a fluent call made after build() changes the
         * object already handed out, and one builder cannot produce two separate parameter sets.
         */
        public AuthenticationParams build() {
            return params;
        }

        /**
         * Each fluent method passes its argument to the matching setter and returns this for
         * chaining; passing null clears that field.
         */
        public Builder authenticator( final String authenticator ) {
            params.setAuthenticator( authenticator );
            return this;
        }

        public Builder clientData( final String clientData ) {
            params.setClientData( clientData );
            return this;
        }

        public Builder continuationContext( final String continuationContext ) {
            params.setContinuationContext( continuationContext );
            return this;
        }

        /**
         * Stores the caller's array without copying it.
         */
        public Builder headersList( final BasicAttribute [] headersList ) {
            params.setHeadersList( headersList );
            return this;
        }

        public Builder password( final String password ) {
            params.setPassword( password );
            return this;
        }

        public Builder remoteAddr( final String remoteAddr ) {
            params.setRemoteAddr( remoteAddr );
            return this;
        }

        public Builder remoteHost( final String remoteHost ) {
            params.setRemoteHost( remoteHost );
            return this;
        }

        public Builder secureSecret( final String secureSecret ) {
            params.setSecureSecret( secureSecret );
            return this;
        }

        public Builder sourceResourceId( final String sourceResourceId ) {
            params.setSourceResourceId( sourceResourceId );
            return this;
        }

        public Builder targetResourceId( final String targetResourceId ) {
            params.setTargetResourceId( targetResourceId );
            return this;
        }

        public Builder tokenBinary( final String tokenBinary ) {
            params.setTokenBinary( tokenBinary );
            return this;
        }

        public Builder userName( final String userName ) {
            params.setUserName( userName );
            return this;
        }
    }
}
