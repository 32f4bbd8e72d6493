package org.fenvatra.jiraremoting;

import com.atlassian.jira.rpc.soap.client.JiraSoapService;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;

/**
 * Base class for SOAP clients that access to JIRA SOAP Service with a special user
 * 
 */
abstract class SOAPClient {
	private String baseUrl = "http://localhost:8080/rpc/soap/jirasoapservice-v2";
	private String loginName = "soaptester";
	private String loginPassword = "soaptester";
	
	/**
	 * Created by the first connect call and kept afterwards. Later connect calls reuse it, so a
	 * URL passed to a later connect has no effect once a session exists.
	 */
	private SOAPSession soapSession;
	
	/**
	 * Sets the base url for the JIRA SOAP service
	 * @param jirasoapserviceBaseUrl the baseurl for the JIRA SOAP service to connect to
	 */
	public void setBaseURL(String jirasoapserviceBaseUrl) {
		if (jirasoapserviceBaseUrl == null || jirasoapserviceBaseUrl.isEmpty()) throw new IllegalArgumentException("Invalid JIRA SOAP Service base URL: url empty");
		baseUrl = jirasoapserviceBaseUrl;
	}
	
	/**
	 * Gets the JIRA SOAP service base URL: defaults to http://localhost:8080/rpc/soap/jirasoapservice-v2
	 * 
	 * @return the JIRA SOAP service base URL: defaults to http://localhost:8080/rpc/soap/jirasoapservice-v2
	 */
	public String getBaseURL() {
		return baseUrl;
	}
	
	/**
	 * Sets the user name to be used in own JIRA operations
	 * 
	 * @param jiraUsername the username
	 */
	public void setUsername(String jiraUsername) {
		if (jiraUsername == null || jiraUsername.isEmpty()) throw new IllegalArgumentException("Invalid JIRA login username: username empty");
		// Stored lower-cased, so getUsername returns the lower-cased form. Every path that sends a
		// username to JIRA lower-cases it too.
		loginName = jiraUsername.toLowerCase();
	}
	
	/**
	 * Gets the user name to be used in own JIRA operations: defaults to soaptester
	 * 
	 * @return the user name to be used in own JIRA operations: defaults to soaptester
	 */
	public String getUsername() {
		return loginName;
	}
	
	/**
	 * Sets the password to be used in own JIRA operations
	 * 
	 * @param jiraPassword the password
	 */
	public void setPassword(String jiraPassword) {
		if (jiraPassword == null || jiraPassword.isEmpty()) throw new IllegalArgumentException("Invalid JIRA login password: password empty");
		loginPassword = jiraPassword;
	}
	
	/**
	 * Gets the password to be used in own JIRA operations: defaults to soaptester
	 * 
	 * @return the password to be used in own JIRA operations: defaults to soaptester
	 */
	public String getPassword() {
		return loginPassword;
	}
		
	/**
	 * Connects to JIRA SOAP service at the default URL with the configured credentials
	 * 
	 * @throws RemoteException if any error
	 */
	public void connect() throws RemoteException {
		if (soapSession == null) soapSession = new SOAPSession();
		// Reconnecting reuses the existing session and logs in again with the currently configured
		// credentials.
		soapSession.connect(loginName, loginPassword);
	}
	
	/**
	 * Connects to JIRA SOAP service at the supplied URL with the configured credentials
	 * 
	 * @param jirasoapserviceBaseUrl the JIRA SOAP service URL
	 * @throws RemoteException if any error
	 */
	public void connect(String jirasoapserviceBaseUrl) throws RemoteException, MalformedURLException {
		// The URL is parsed only when no session exists yet. A malformed value throws before any
		// session is created.
		if (soapSession == null) soapSession = new SOAPSession(new URL(jirasoapserviceBaseUrl));
		soapSession.connect(loginName, loginPassword);
	}
	
	/**
	 * Connects to JIRA SOAP service at the default URL with supplied credentials
	 * 
	 * @param jiraUsername the JIRA account username
	 * @param jiraPassword the JIRA account password
	 * @throws RemoteException if any error
	 */
	public void connect(String jiraUsername, String jiraPassword) throws RemoteException {
		if (soapSession == null) soapSession = new SOAPSession();
		// Supplied credentials are used for this login only and are not stored, so getUsername and
		// getPassword keep returning the configured values. A null username throws
		// NullPointerException.
		soapSession.connect(jiraUsername.toLowerCase(), jiraPassword);
	}
	
	/**
	 * Connects to JIRA SOAP service at the supplied URL with supplied credentials
	 * 
	 * @param jirasoapserviceBaseUrl the JIRA SOAP service URL
	 * @param jiraUsername the JIRA account username
	 * @param jiraPassword the JIRA account password
	 * @throws RemoteException if any error
	 */
	public void connect(String jirasoapserviceBaseUrl, String jiraUsername, String jiraPassword) throws RemoteException, MalformedURLException {
		if (soapSession == null) soapSession = new SOAPSession(new URL(jirasoapserviceBaseUrl));
		soapSession.connect(jiraUsername.toLowerCase(), jiraPassword);
	}
	
	/**
	 * Return an instance of JiraSoapService, used to invoke remote methods on the JIRA service.
	 *
	 * @return the JiraSoapService
	 */
    public JiraSoapService getJiraSoapService() {
        // Requires a prior connect call. Before that the session is null and this throws
        // NullPointerException.
        return soapSession.getJiraSoapService();
    }
    
    /**
     * Obtains current JIRA SOAP service authentication token
     *  
     * @return the authentication token of the current session
     */
    public String getToken() {
    	return soapSession.getAuthenticationToken();
    }
    
    /**
     * Obtains the token needed for operating on JIRA as a different user
     * 
     * @param jiraUsername the JIRA username for different user that needs to perform an operation
     * @param jiraPassword the JIRA password of the different user that needs to perform an operation
     * @return the authentication token for the given user, or the current token if username or password is empty
     * @throws RemoteException if any error
     */
    public String getTokenForUser(String jiraUsername, String jiraPassword) throws RemoteException {
		String currentToken = null;
		// Both values must be non-empty to log in as another user, and each such call performs a
		// new login. For example ("User1", "pw") logs in as "user1", while ("User1", "") returns
		// the current session token.
		if (jiraUsername != null && !jiraUsername.isEmpty() && jiraPassword != null && !jiraPassword.isEmpty()) {
			currentToken = getJiraSoapService().login(jiraUsername.toLowerCase(), jiraPassword);
		}
		else {
			currentToken = getToken();
		}
		return currentToken;
    }
}
