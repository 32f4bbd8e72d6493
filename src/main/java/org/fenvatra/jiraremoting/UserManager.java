package org.fenvatra.jiraremoting;

import java.rmi.RemoteException;

/**
 * Utility interface for managing JIRA user accounts and groups using JIRA SOAP service
 * 
 */
public interface UserManager {
	
    /**
     * Creates a new user account on JIRA
     * 
     * @param username the account name
     * @param password the account password
     * @param fullname the account full name
     * @param email the account email
     * @throws RemoteException if any error
     */
    public void createAccount(String username, String password, String fullname, String email) throws RemoteException;
    
    /**
     * Deletes an existing account on JIRA
     * @param username the account name
     * @throws RemoteException if any error
     */
    public void deleteAccount(String username) throws RemoteException;
    
    /**
     * Adds an existing user to a group on JIRA
     * 
     * @param groupName the group name
     * @param userName the user name
     * @throws RemoteException if any error
     */
    public void addUserToGroup(String groupName, String userName) throws RemoteException;
    
    /**
     * Removes a user from a group on JIRA
     * 
     * @param groupName the group name
     * @param userName the user name
     * @throws RemoteException if any error
     */
    public void removeUserFromGroup(String groupName, String userName) throws RemoteException;
    
    /**
     * Creates a group without any member on JIRA
     * 
     * @param groupName the group name
     * @throws RemoteException if any error
     */
    public void createGroup(String groupName) throws RemoteException;
    
    /**
     * Deletes a group on JIRA, passing the group that takes over its permissions
     * 
     * @param groupName the group name to remove
     * @param swapGroup the group name to which permissions should be granted after removal
     * @throws RemoteException if any error
     */
    public void deleteGroup(String groupName, String swapGroup) throws RemoteException;

}
