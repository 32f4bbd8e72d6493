// Stand-in for the JIRA SOAP client that is generated from a JIRA server's WSDL in a real deployment.
// It sends each call as a SOAP 1.1 request over HTTP, in the wire format that JiraSoapServer reads:
// one element per operation, its arguments as child "arg" elements in order, beans by their name.
package com.atlassian.jira.rpc.soap.client;

import java.rmi.RemoteException;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * JIRA SOAP service at one endpoint URL, called over HTTP
 * 
 */
public class JiraSoapServiceClient implements JiraSoapService {
	static final String NAMESPACE = "urn:jirasoapservice-v2";
	private final String endpoint;

	/**
	 * @param endpoint the JIRA SOAP service URL
	 */
	public JiraSoapServiceClient(String endpoint) {
		this.endpoint = endpoint;
	}

	public String login(String username, String password) throws RemoteException {
		return call("login", username, password);
	}

	public void createUser(String token, String username, String password, String fullname, String email) throws RemoteException {
		call("createUser", token, username, password, fullname, email);
	}

	public void deleteUser(String token, String username) throws RemoteException {
		call("deleteUser", token, username);
	}

	public void addUserToGroup(String token, RemoteGroup group, RemoteUser user) throws RemoteException {
		call("addUserToGroup", token, group.getName(), user.getName());
	}

	public void removeUserFromGroup(String token, RemoteGroup group, RemoteUser user) throws RemoteException {
		call("removeUserFromGroup", token, group.getName(), user.getName());
	}

	public void createGroup(String token, String groupName, RemoteUser firstUser) throws RemoteException {
		call("createGroup", token, groupName, firstUser == null ? null : firstUser.getName());
	}

	public void deleteGroup(String token, String groupName, String swapGroup) throws RemoteException {
		call("deleteGroup", token, groupName, swapGroup);
	}

	/**
	 * Sends one operation and answers the text of its result; a null argument is sent as nil
	 */
	private String call(String operation, String... arguments) throws RemoteException {
		SOAPBody answer;
		try {
			SOAPMessage request = MessageFactory.newInstance().createMessage();
			SOAPElement call = request.getSOAPBody().addChildElement(operation, "jira", NAMESPACE);
			for (String argument : arguments) {
				SOAPElement element = call.addChildElement("arg");
				if (argument == null) element.setAttribute("nil", "true");
				else element.addTextNode(argument);
			}
			SOAPConnection connection = SOAPConnectionFactory.newInstance().createConnection();
			try {
				answer = connection.call(request, endpoint).getSOAPBody();
			} finally {
				connection.close();
			}
		} catch (SOAPException e) {
			throw new RemoteException("Connection to " + endpoint + " failed", e);
		}
		if (answer.hasFault()) throw new RemoteException(operation + ": " + answer.getFault().getFaultString());
		return answer.getTextContent();
	}
}
