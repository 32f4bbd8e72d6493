// Stand-in for a JIRA server's SOAP service, for running and testing this client where no JIRA server can be
// had. It keeps accounts, groups and tokens in memory and reads the wire format of JiraSoapServiceClient.
// Start: java -cp target/jira-soapclient-*-jar-with-dependencies.jar com.atlassian.jira.rpc.soap.client.JiraSoapServer <port> <admin username> <admin password>
package com.atlassian.jira.rpc.soap.client;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * In-memory JIRA SOAP service on /rpc/soap/jirasoapservice-v2 of localhost
 * 
 */
public class JiraSoapServer {
	/** account name to password, full name, email */
	private final Map<String, String[]> users = new HashMap<>();
	private final Map<String, Set<String>> groups = new HashMap<>();
	/** the tokens given out */
	private final Set<String> tokens = new HashSet<>();

	/**
	 * Starts a stand-in service holding one account, the admin
	 * 
	 * @param port the port on localhost, 0 for a free one
	 * @param adminUsername the admin account name
	 * @param adminPassword the admin account password
	 * @return the running HTTP server
	 * @throws IOException if the port cannot be bound
	 */
	public static HttpServer start(int port, String adminUsername, String adminPassword) throws IOException {
		JiraSoapServer service = new JiraSoapServer();
		service.users.put(adminUsername, new String[] {adminPassword, adminUsername, ""});
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/rpc/soap/jirasoapservice-v2", service::serve);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 3) {
			System.err.println("Usage: java -cp jira-soapclient-*-jar-with-dependencies.jar " + JiraSoapServer.class.getName() + " port adminusername adminpassword");
			System.exit(1);
		}
		HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("JIRA SOAP service stand-in at http://localhost:" + server.getAddress().getPort() + "/rpc/soap/jirasoapservice-v2");
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			MimeHeaders headers = new MimeHeaders();
			headers.addHeader("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
			MessageFactory factory = MessageFactory.newInstance();
			Element call = (Element) factory.createMessage(headers, exchange.getRequestBody()).getSOAPBody().getElementsByTagNameNS(JiraSoapServiceClient.NAMESPACE, "*").item(0);
			NodeList nodes = call.getElementsByTagName("arg");
			List<String> arguments = new ArrayList<>();
			for (int i = 0; i < nodes.getLength(); i++) {
				Element argument = (Element) nodes.item(i);
				arguments.add(argument.hasAttribute("nil") ? null : argument.getTextContent());
			}
			SOAPMessage response = factory.createMessage();
			SOAPBody body = response.getSOAPBody();
			int status = 200;
			try {
				String result = handle(call.getLocalName(), arguments);
				body.addChildElement(call.getLocalName() + "Response", "jira", JiraSoapServiceClient.NAMESPACE).addTextNode(result);
			} catch (IllegalArgumentException e) {
				body.addFault(new QName(SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE, "Server"), e.getMessage());
				status = 500;
			}
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(status, 0);
			response.writeTo(exchange.getResponseBody());
		} catch (SOAPException e) {
			throw new IOException(e);
		} finally {
			exchange.close();
		}
	}

	/**
	 * Carries out one call and answers its result, empty for none
	 * 
	 * @throws IllegalArgumentException with the reason when the call is refused
	 */
	private synchronized String handle(String operation, List<String> arguments) {
		if (operation.equals("login")) {
			String[] user = users.get(arguments.get(0));
			if (user == null || !user[0].equals(arguments.get(1))) throw new IllegalArgumentException("Invalid username or password for " + arguments.get(0));
			String token = UUID.randomUUID().toString();
			tokens.add(token);
			System.out.println("login " + arguments.get(0));
			return token;
		}
		if (!tokens.contains(arguments.get(0))) throw new IllegalArgumentException("Invalid authentication token");
		String name = arguments.get(1);
		switch (operation) {
		case "createUser":
			if (isEmpty(name)) throw new IllegalArgumentException("User name is empty");
			if (users.containsKey(name)) throw new IllegalArgumentException("User " + name + " already exists");
			users.put(name, new String[] {arguments.get(2), arguments.get(3), arguments.get(4)});
			System.out.println("createUser " + name + " (" + arguments.get(3) + ", " + arguments.get(4) + ")");
			break;
		case "deleteUser":
			if (users.remove(name) == null) throw new IllegalArgumentException("User " + name + " does not exist");
			for (Set<String> members : groups.values()) members.remove(name);
			System.out.println("deleteUser " + name);
			break;
		case "createGroup":
			if (isEmpty(name)) throw new IllegalArgumentException("Group name is empty");
			if (groups.containsKey(name)) throw new IllegalArgumentException("Group " + name + " already exists");
			Set<String> members = new HashSet<>();
			if (arguments.get(2) != null) members.add(user(arguments.get(2)));
			groups.put(name, members);
			System.out.println("createGroup " + name);
			break;
		case "deleteGroup":
			group(name);
			if (arguments.get(2) != null) group(arguments.get(2));
			groups.remove(name);
			System.out.println("deleteGroup " + name);
			break;
		case "addUserToGroup":
			group(name).add(user(arguments.get(2)));
			System.out.println("addUserToGroup " + name + " " + arguments.get(2));
			break;
		case "removeUserFromGroup":
			if (!group(name).remove(user(arguments.get(2)))) throw new IllegalArgumentException("User " + arguments.get(2) + " is not a member of group " + name);
			System.out.println("removeUserFromGroup " + name + " " + arguments.get(2));
			break;
		default:
			throw new IllegalArgumentException("Unknown operation " + operation);
		}
		return "";
	}

	private static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	private String user(String name) {
		if (!users.containsKey(name)) throw new IllegalArgumentException("User " + name + " does not exist");
		return name;
	}

	private Set<String> group(String name) {
		Set<String> members = groups.get(name);
		if (members == null) throw new IllegalArgumentException("Group " + name + " does not exist");
		return members;
	}
}
