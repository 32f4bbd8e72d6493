// Stand-in for the JIRA SOAP group bean that is generated from a JIRA server's WSDL in a real deployment:
// this client only sends a group by its name.
package com.atlassian.jira.rpc.soap.client;

/**
 * A JIRA group as sent to the SOAP service
 * 
 */
public class RemoteGroup {
	private final String name;

	/**
	 * @param name the group name
	 * @param users the members: not kept, this client sends an empty array
	 */
	public RemoteGroup(String name, RemoteUser[] users) {
		this.name = name;
	}

	/**
	 * @return the group name
	 */
	public String getName() {
		return name;
	}
}
