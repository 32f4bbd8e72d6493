/*
 * Exercises SOAPUserManager end to end against an in-memory JIRA SOAP server that the class starts
 * once on a free localhost port. Every test shares that server's accounts, groups and tokens, so
 * each test uses names no other test uses. Each test builds its manager through admin(), passing
 * the admin name with a capital letter, and expects it to log in anyway. Several tests also check
 * case folding of user names, refused calls and how main parses its options.
 */
package org.fenvatra.jiraremoting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.atlassian.jira.rpc.soap.client.JiraSoapServer;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.rmi.RemoteException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each job of the client, against the stand-in JIRA SOAP service on a free port of localhost
 * 
 */
public class SOAPUserManagerTest {
	private static HttpServer server;
	private static String url;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 makes the server bind any free port, and the account admin with password adminpw
		// is its only account.
		server = JiraSoapServer.start(0, "admin", "adminpw");
		url = "http://localhost:" + server.getAddress().getPort() + "/rpc/soap/jirasoapservice-v2";
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	private static SOAPUserManager admin() throws Exception {
		return new SOAPUserManager(url, "Admin", "adminpw");
	}

	@Test
	public void mainCreatesAccount() throws Exception {
		SOAPUserManager.main(new String[] {"-u", "Bob", "-p", "bobpw", "-f", "Bob", "Builder", "-e", "bob@example.com", "-jb", url, "-ju", "admin", "-jp", "adminpw"});
		assertNotNull(admin().getTokenForUser("bob", "bobpw"));
	}

	@Test
	public void connectChecksPassword() throws Exception {
		assertNotNull(admin().getToken());
		// Construction is expected to log in, so a wrong password fails in the constructor.
		assertThrows(RemoteException.class, () -> new SOAPUserManager(url, "admin", "wrong"));
	}

	@Test
	public void createAndDeleteAccount() throws Exception {
		SOAPUserManager userManager = admin();
		userManager.createAccount("Carol", "carolpw", "Carol", "Carol@Example.com");
		assertNotNull(userManager.getTokenForUser("carol", "carolpw"));
		userManager.deleteAccount("Carol");
		assertThrows(RemoteException.class, () -> userManager.getTokenForUser("carol", "carolpw"));
	}

	@Test
	public void createAndDeleteGroup() throws Exception {
		SOAPUserManager userManager = admin();
		userManager.createGroup("testers");
		userManager.createGroup("everyone");
		// The second name is the swap group, which must exist; creating testers again afterwards
		// succeeds only if it was deleted.
		userManager.deleteGroup("testers", "everyone");
		userManager.createGroup("testers");
	}

	@Test
	public void addAndRemoveMember() throws Exception {
		SOAPUserManager userManager = admin();
		userManager.createGroup("members");
		userManager.addUserToGroup("members", "Admin");
		userManager.removeUserFromGroup("members", "Admin");
		// The first removal already took Admin out, so the server refuses the second one as not a
		// member.
		assertThrows(RemoteException.class, () -> userManager.removeUserFromGroup("members", "admin"));
	}

	@Test
	public void tokenForUser() throws Exception {
		SOAPUserManager userManager = admin();
		userManager.createAccount("dave", "davepw", "Dave", "dave@example.com");
		String token = userManager.getTokenForUser("Dave", "davepw");
		assertNotEquals(userManager.getToken(), token);
		// Calling the service directly with Dave's token shows that token is accepted by the
		// server.
		userManager.getJiraSoapService().createGroup(token, "daves", null);
		// With an empty password, getTokenForUser is expected to hand back the manager's own
		// token.
		assertEquals(userManager.getToken(), userManager.getTokenForUser("dave", ""));
	}

	@Test
	public void settingsUsedByConnect() throws Exception {
		SOAPUserManager userManager = admin();
		assertThrows(IllegalArgumentException.class, () -> userManager.setUsername(""));
		assertThrows(IllegalArgumentException.class, () -> userManager.setPassword(""));
		assertThrows(IllegalArgumentException.class, () -> userManager.setBaseURL(""));
		userManager.createAccount("erin", "erinpw", "Erin", "erin@example.com");
		userManager.setUsername("Erin");
		userManager.setPassword("wrong");
		// connect() logs in with the values set above, so the wrong password makes it fail.
		assertThrows(RemoteException.class, () -> userManager.connect());
		userManager.setPassword("erinpw");
		String adminToken = userManager.getToken();
		userManager.connect();
		assertNotEquals(adminToken, userManager.getToken());
	}

	@Test
	public void refusedCalls() throws Exception {
		SOAPUserManager userManager = admin();
		userManager.createAccount("frank", "frankpw", "Frank", "frank@example.com");
		// Frank differs from frank only in case, and the test expects this to count as a
		// duplicate.
		assertThrows(RemoteException.class, () -> userManager.createAccount("Frank", "other", "Frank", "frank@example.com"));
		assertThrows(RemoteException.class, () -> userManager.addUserToGroup("nosuchgroup", "frank"));
		userManager.createGroup("kept");
		// The server checks both group names before removing anything, so kept survives the
		// refused call.
		assertThrows(RemoteException.class, () -> userManager.deleteGroup("kept", "nosuchgroup"));
	}

	@Test
	public void mainArguments() throws Exception {
		try {
			// -jp has no value here; a failure whose message names localhost:8080 is accepted, and
			// either way no gina account may exist afterwards.
			SOAPUserManager.main(new String[] {"-u", "gina", "-p", "ginapw", "-f", "Gina", "-e", "gina@example.com", "-jb", url, "-ju", "admin", "-jp"});
		} catch (RemoteException defaults) {
			assertTrue(defaults.getMessage(), defaults.getMessage().contains("localhost:8080"));
		}
		assertThrows(RemoteException.class, () -> admin().getTokenForUser("gina", "ginapw"));
		// ivypw follows -u with no -p, so no ivy account is expected.
		SOAPUserManager.main(new String[] {"-u", "ivy", "ivypw", "-f", "Ivy", "-e", "ivy@example.com", "-jb", url, "-ju", "admin", "-jp", "adminpw"});
		assertThrows(RemoteException.class, () -> admin().deleteAccount("ivy"));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The server runs in this JVM and prints each call to System.out, so redirecting it
		// captures the createUser line.
		System.setOut(new PrintStream(printed, true));
		try {
			SOAPUserManager.main(new String[] {"-u", "hal", "-p", "halpw", "-f", "Hal", "van", "Dyke", "-e", "hal@example.com", "-jb", url, "-ju", "admin", "-jp", "adminpw"});
		} finally {
			System.setOut(out);
		}
		// The three words after -f are joined with spaces into one full name.
		assertTrue(printed.toString(), printed.toString().contains("createUser hal (Hal van Dyke, hal@example.com)"));
	}
}
