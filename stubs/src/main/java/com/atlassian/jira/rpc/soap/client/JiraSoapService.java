// Stand-in for the JIRA SOAP service interface that is generated from a JIRA server's WSDL in a real
// deployment: only the calls that this project makes. JiraSoapServiceClient implements it over HTTP.
package com.atlassian.jira.rpc.soap.client;

import java.rmi.RemoteException;

/**
 * The JIRA SOAP service calls used by the client
 * 
 */
public interface JiraSoapService {

	/**
	 * Logs in to JIRA
	 * 
	 * @param username the account name
	 * @param password the account password
	 * @return the authentication token for the other calls
	 * @throws RemoteException if any error
	 */
	public String login(String username, String password) throws RemoteException;

	/**
	 * Creates a user account
	 * 
	 * @param token the authentication token
	 * @param username the account name
	 * @param password the account password
	 * @param fullname the account full name
	 * @param email the account email
	 * @throws RemoteException if any error
	 */
	public void createUser(String token, String username, String password, String fullname, String email) throws RemoteException;

	/**
	 * Deletes a user account
	 * 
	 * @param token the authentication token
	 * @param username the account name
	 * @throws RemoteException if any error
	 */
	public void deleteUser(String token, String username) throws RemoteException;

	/**
	 * Adds a user to a group
	 * 
	 * @param token the authentication token
	 * @param group the group, by its name
	 * @param user the user, by its name
	 * @throws RemoteException if any error
	 */
	public void addUserToGroup(String token, RemoteGroup group, RemoteUser user) throws RemoteException;

	/**
	 * Removes a user from a group
	 * 
	 * @param token the authentication token
	 * @param group the group, by its name
	 * @param user the user, by its name
	 * @throws RemoteException if any error
	 */
	public void removeUserFromGroup(String token, RemoteGroup group, RemoteUser user) throws RemoteException;

	/**
	 * Creates a group
	 * 
	 * @param token the authentication token
	 * @param groupName the group name
	 * @param firstUser the first member, or null for none
	 * @throws RemoteException if any error
	 */
	public void createGroup(String token, String groupName, RemoteUser firstUser) throws RemoteException;

	/**
	 * Deletes a group
	 * 
	 * @param token the authentication token
	 * @param groupName the group name
	 * @param swapGroup the group that takes over its permissions, or null
	 * @throws RemoteException if any error
	 */
	public void deleteGroup(String token, String groupName, String swapGroup) throws RemoteException;
}
