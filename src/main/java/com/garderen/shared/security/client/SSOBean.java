/*
 * Builds a signed SOAP header element for one client from a user name, a license and an optional
 * security properties file path. Each of the three setters clears the stored header through
 * resetState when, and only when, the new value differs from the current one, compared
 * null-safely. getSoapHeader creates a fresh empty SOAP message and resolves a configuration
 * adapter for the current path. It then lets SOAPNotaryHelper produce the header element from the
 * user name, license and adapter, and stores the result in cachedHeader before returning it.
 */
package com.garderen.shared.security.client;

import com.garderen.shared.security.config.ConfigurationAdapter;
import com.garderen.shared.security.config.SimpleConfigAdapter;
import com.garderen.shared.security.exception.VignetteSecurityException;
import com.garderen.shared.security.notary.SOAPNotaryHelper;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SSOBean {
    protected static transient Log log = LogFactory.getLog(SSOBean.class);

    private String securityPropertiesPath;
    private String userName;
    private String license;
    private String soapHeader;
    private transient SOAPHeaderElement cachedHeader;

    public SSOBean() {
        super();
    }
    
    public String toString(){
        StringBuffer buf = new StringBuffer();
        // Strips the package prefix and its dot, so com.garderen.shared.security.client.SSOBean
        // prints as SSOBean. The output looks like
        // SSOBean@1f2e3d[UserName=u1][SecurityPropertiesPath=null], and the license is never
        // included.
        buf.append(getClass().getName().substring
                   (getClass().getPackage().getName().length()+1));
        buf.append("@");
        buf.append(Integer.toHexString(hashCode()));
        buf.append("[");

        buf.append("UserName=" + userName);
        buf.append("]");
        buf.append("[");
        buf.append("SecurityPropertiesPath=" + securityPropertiesPath);
        buf.append("]");
                
        return buf.toString();
    }

    protected void resetState(){
        cachedHeader = null;
    }
    
    private boolean nullSafeEquals(final Object lhs, final Object rhs) {
            if (lhs==null) {
                return rhs==null;
            } else {
                return lhs.equals(rhs);
            }
    }
    
    /**
     * @param userName The userName to set.
     */
    public void setUserName(String userName) {
        // Two nulls count as equal, so setting null over null returns early and keeps
        // cachedHeader.
        if (nullSafeEquals(userName, this.userName)){
            return;
        }
        resetState();
        this.userName = userName;
    }

    /**
     * @param license The license to set.
     */
    public void setLicense(String license){
        if (nullSafeEquals(license, this.license)){
            return;
        }
        resetState();
        this.license = license;
    }

    /**
     * Determines which file to read security properties from. If not set
     * then the default SimpleConfigAdapter properties will take precedence
     * @param securityPropertiesPath
     */
    public void setSecurityPropertiesPath(String securityPropertiesPath) {
        if (nullSafeEquals(securityPropertiesPath, this.securityPropertiesPath)){
            return;
        }
        resetState();
        this.securityPropertiesPath = securityPropertiesPath;
        
    }
    
    /**
     * Each call builds a new message and a new header element from the current field values.
     * SOAPException comes from the SAAJ factory and envelope calls.
     */
    public SOAPHeaderElement getSoapHeader() throws SOAPException, VignetteSecurityException {
    
        // Create SOAP Message
        MessageFactory factory = MessageFactory.newInstance();
    
        SOAPMessage message = factory.createMessage();
    
        SOAPPart soapPart   = message.getSOAPPart();
    
        SOAPEnvelope envelope   = soapPart.getEnvelope();
        SOAPHeader header       = envelope.getHeader();
    
        // A null path yields the shared singleton adapter, whose properties load once. A non-null
        // path yields a new adapter on every call, and that adapter reads its sources again on
        // first use.
        ConfigurationAdapter configAdapter = 
            SimpleConfigAdapter.getConfigurationAdapter(securityPropertiesPath);
        SOAPNotaryHelper helper = new SOAPNotaryHelper(userName, license, configAdapter);
    
        cachedHeader = helper.getSOAPHeaderElement(header);
        if (log.isDebugEnabled()) {
            log.debug("getSoapHeader: returning " + cachedHeader);
        }
    
        return cachedHeader;
    }

}
