package org.fenvatra.jiraremoting;

import com.atlassian.jira.rpc.soap.client.JiraSoapService;
import com.atlassian.jira.rpc.soap.client.JiraSoapServiceClient;

import java.net.URL;
import java.rmi.RemoteException;

/**
 * Session on a JIRA SOAP service: the service at one URL and the token of the last login
 * 
 */
class SOAPSession {
	private final JiraSoapService jiraSoapService;
	private String authenticationToken;

	/**
	 * Creates a session on the default URL http://localhost:8080/rpc/soap/jirasoapservice-v2
	 */
	public SOAPSession() {
		jiraSoapService = new JiraSoapServiceClient("http://localhost:8080/rpc/soap/jirasoapservice-v2");
	}

	/**
	 * Creates a session on the supplied URL
	 * 
	 * @param jirasoapserviceUrl the JIRA SOAP service URL
	 */
	public SOAPSession(URL jirasoapserviceUrl) {
		jiraSoapService = new JiraSoapServiceClient(jirasoapserviceUrl.toString());
	}

	/**
	 * Logs in, replacing the token of any earlier login
	 * 
	 * @param username the JIRA account username
	 * @param password the JIRA account password
	 * @throws RemoteException if any error
	 */
	public void connect(String username, String password) throws RemoteException {
		authenticationToken = jiraSoapService.login(username, password);
	}

	/**
	 * @return the JiraSoapService of this session
	 */
	public JiraSoapService getJiraSoapService() {
		return jiraSoapService;
	}

	/**
	 * @return the authentication token of the last login
	 */
	public String getAuthenticationToken() {
		return authenticationToken;
	}
}
