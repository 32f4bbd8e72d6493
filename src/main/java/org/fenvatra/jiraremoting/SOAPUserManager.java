package org.fenvatra.jiraremoting;

import com.atlassian.jira.rpc.soap.client.RemoteGroup;
import com.atlassian.jira.rpc.soap.client.RemoteUser;

import java.net.MalformedURLException;
import java.rmi.RemoteException;

/**
 * Utility class for managing JIRA user accounts and groups using JIRA SOAP service
 * 
 */
public class SOAPUserManager extends SOAPClient implements UserManager {

	/**
	 * Each constructor connects immediately, so construction fails with RemoteException when the
	 * service cannot be reached. setUsername and setPassword called afterwards only take effect on
	 * a later connect call.
	 */
	public SOAPUserManager() throws RemoteException {
		super();
		connect();
	}
	
	public SOAPUserManager(String jirasoapserviceBaseUrl) throws RemoteException, MalformedURLException {
		super();
		connect(jirasoapserviceBaseUrl);
	}
	
	public SOAPUserManager(String jiraUsername, String jiraPassword) throws RemoteException {
		super();
		connect(jiraUsername, jiraPassword);	
	}
	
	public SOAPUserManager(String jirasoapserviceBaseUrl, String jiraUsername, String jiraPassword) throws RemoteException, MalformedURLException {
		super();
		connect(jirasoapserviceBaseUrl, jiraUsername, jiraPassword);	
	}
	
    /**
     * Creates a new user account on JIRA
     * 
     * @param username the account name
     * @param password the account password
     * @param fullname the account full name
     * @param email the account email
     * @throws RemoteException if any error
     */
    public void createAccount(String username, String password, String fullname, String email) throws RemoteException {
		// Username and email are lower-cased before sending, while password and full name go as
		// given. A null username or email throws NullPointerException before any remote call.
		getJiraSoapService().createUser(getToken(), username.toLowerCase(), password, fullname, email.toLowerCase());
    }
    
    /**
     * Deletes an existing account on JIRA
     * @param username the account name
     * @throws RemoteException if any error
     */
    public void deleteAccount(String username) throws RemoteException {
    	getJiraSoapService().deleteUser(getToken(), username.toLowerCase());
    }
    
    /**
     * Adds an existing user to a group on JIRA
     * 
     * @param groupName the group name
     * @param userName the user name
     * @throws RemoteException if any error
     */
    public void addUserToGroup(String groupName, String userName) throws RemoteException {
        // Only the group name and the lower-cased user name are filled in. The group has no
        // members and the user's other fields are null.
        RemoteGroup group = new RemoteGroup(groupName, new RemoteUser[0]);
        RemoteUser user = new RemoteUser(null, null, userName.toLowerCase());
        getJiraSoapService().addUserToGroup(getToken(), group, user); 
    }
    
    /**
     * Removes a user from a group on JIRA
     * 
     * @param groupName the group name
     * @param userName the user name
     * @throws RemoteException if any error
     */
    public void removeUserFromGroup(String groupName, String userName) throws RemoteException {
        RemoteGroup group = new RemoteGroup(groupName, new RemoteUser[0]);
        RemoteUser user = new RemoteUser(null, null, userName.toLowerCase());
        getJiraSoapService().removeUserFromGroup(getToken(), group, user);
    }
    
    /**
     * Creates a group without any member on JIRA
     * 
     * @param groupName the group name
     * @throws RemoteException if any error
     */
    public void createGroup(String groupName) throws RemoteException
    {
    	// The null third argument leaves the new group without an initial member.
    	getJiraSoapService().createGroup(getToken(), groupName, null);
    }
    
    /**
     * Deletes a group on JIRA, passing the group that takes over its permissions
     * 
     * @param groupName the group name to remove
     * @param swapGroup the group name to which permissions should be granted after removal
     * @throws RemoteException if any error
     */
    public void deleteGroup(String groupName, String swapGroup) throws RemoteException {
    	getJiraSoapService().deleteGroup(getToken(), groupName, swapGroup);
    }
    
	/**
	 * Creates a JIRA account from the command line arguments
	 */
	public static void main(String[] args) throws Exception {
		UserManager userManager = null;
		// Expected layout is args[0] "-u", args[1] username, args[2] "-p", args[3] password,
		// args[4] "-f", then full name words up to the "-e" flag, then the email. The pairs -jb,
		// -ju and -jp, each followed by a value, may come after.
		if (args == null || args.length < 8) { System.err.println("Usage: java -jar jira-soapclient-*-jar-with-dependencies.jar -u username -p password -f fullname -e email -jb jirasoapbaseurl -ju jirausername -jp jirapassword. You can omit jb, ju and jp, default will be used"); return; }
		if (!"-u".equals(args[0])) { System.err.println("Usage: java -jar jira-soapclient-*-jar-with-dependencies.jar -u username -p password -f fullname -e email -jb jirasoapbaseurl -ju jirausername -jp jirapassword. You can omit jb, ju and jp, default will be used"); return; }
		if (!"-p".equals(args[2])) { System.err.println("Usage: java -jar jira-soapclient-*-jar-with-dependencies.jar -u username -p password -f fullname -e email -jb jirasoapbaseurl -ju jirausername -jp jirapassword. You can omit jb, ju and jp, default will be used"); return; }
		if (!"-f".equals(args[4])) { System.err.println("Usage: java -jar jira-soapclient-*-jar-with-dependencies.jar -u username -p password -f fullname -e email -jb jirasoapbaseurl -ju jirausername -jp jirapassword. You can omit jb, ju and jp, default will be used"); return; }
		int emailParameterIndex = findEmailParameterIndex(args);
		if (emailParameterIndex == -1) { System.err.println("Usage: java -jar jira-soapclient-*-jar-with-dependencies.jar -u username -p password -f fullname -e email -jb jirasoapbaseurl -ju jirausername -jp jirapassword. You can omit jb, ju and jp, default will be used"); return; }
		if (args[1] == null || args[1].isEmpty()) { System.err.println("Cannot set a null userid. Usage: java -jar jira-soapclient-*-jar-with-dependencies.jar -u username -p password -f fullname -e email -jb jirasoapbaseurl -ju jirausername -jp jirapassword. You can omit jb, ju and jp, default will be used"); return; }
		if (args[3] == null || args[3].isEmpty()) { System.err.println("Cannot set a null password. Usage: java -jar jira-soapclient-*-jar-with-dependencies.jar -u username -p password -f fullname -e email -jb jirasoapbaseurl -ju jirausername -jp jirapassword. You can omit jb, ju and jp, default will be used"); return; }
		if (emailParameterIndex < 6 || args[5] == null || args[5].isEmpty()) { System.err.println("Cannot set a null full name. Usage: java -jar jira-soapclient-*-jar-with-dependencies.jar -u username -p password -f fullname -e email -jb jirasoapbaseurl -ju jirausername -jp jirapassword. You can omit jb, ju and jp, default will be used"); return; }
		if (args[emailParameterIndex + 1] == null || args[emailParameterIndex + 1].isEmpty()) { System.err.println("Cannot set a null email. Usage: java -jar jira-soapclient-*-jar-with-dependencies.jar -u username -p password -f fullname -e email -jb jirasoapbaseurl -ju jirausername -jp jirapassword. You can omit jb, ju and jp, default will be used"); return; }
		String[] parameters = getWebServiceConnectionParameters(args);
		// The custom URL and credentials are used only when all three of -jb, -ju and -jp appear
		// with a value after them. Otherwise the defaults apply.
		if (parameters != null) userManager = new SOAPUserManager(parameters[0], parameters[1], parameters[2]);
		else userManager = new SOAPUserManager();
		String newUsername = args[1];
		String newUserPassword = args[3];
		StringBuilder newUserFullname = new StringBuilder();
		// The full name may span several arguments: "-f First Middle Last -e" joins to "First
		// Middle Last" once trim removes the trailing space.
		for (int i=5; i< emailParameterIndex;i++) newUserFullname.append(args[i]+" ");
		String newUseremail = args[emailParameterIndex + 1];
		userManager.createAccount(newUsername, newUserPassword, newUserFullname.toString().trim(), newUseremail);
	}

	private static int findEmailParameterIndex(String[] args) {
		int index = 0;
		for (index=0;index<args.length;index++) {
			if ("-e".equals(args[index])) break;
		}
		// A missing "-e" flag, or one in last position with no email value after it, is reported
		// as -1.
		if (index >= (args.length - 1)) index = -1;
		return index;
	}

	private static String[] getWebServiceConnectionParameters(String[] args) {
		String[] parameters = new String[3];
		int jiraBaseUrlIndex = findJiraConnectionParameterIndex(args, "-jb");
		// Any missing flag discards the others, so partial connection settings fall back to the
		// defaults.
		if (jiraBaseUrlIndex == -1) return null;
		int jiraUsernameIndex = findJiraConnectionParameterIndex(args, "-ju");
		if (jiraUsernameIndex == -1) return null;
		int jiraPasswordIndex = findJiraConnectionParameterIndex(args, "-jp");
		if (jiraPasswordIndex == -1) return null;
		parameters[0] = args[jiraBaseUrlIndex+1];
		parameters[1] = args[jiraUsernameIndex+1];
		parameters[2] = args[jiraPasswordIndex+1];
		return parameters;
	}

	private static int findJiraConnectionParameterIndex(String[] args, String param) {
		int i=0;
		for (i=0;i<args.length;i++) {
			// A flag in last position has no value after it, so it is not accepted as a match and
			// the search continues.
			if (param.equals(args[i]) && i<(args.length - 1)) break;
		}
		// Reaching the end without a match leaves i at args.length, which is mapped to -1.
		if (i>=(args.length - 1)) i = -1;
		return i;
	}
}
