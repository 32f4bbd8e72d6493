// Stand-in for the JIRA SOAP user bean that is generated from a JIRA server's WSDL in a real deployment:
// this client only sends a user by its name.
package com.atlassian.jira.rpc.soap.client;

/**
 * A JIRA user as sent to the SOAP service
 * 
 */
public class RemoteUser {
	private final String name;

	/**
	 * @param email not kept: this client leaves it null
	 * @param fullname not kept: this client leaves it null
	 * @param name the user name
	 */
	public RemoteUser(String email, String fullname, String name) {
		this.name = name;
	}

	/**
	 * @return the user name
	 */
	public String getName() {
		return name;
	}
}
