/*
 * A plain stand-in for Google+ sign-in and sharing, for runs and tests of this library here; it is not Google.
 * One account, given on the command line, signs in on the share page, shares a page with a text,
 * and GET /posts lists what was shared, kept in memory.
 * Start from the project root, once mvn test-compile has built it: java -cp target/test-classes stubs.GooglePlusStandIn PORT EMAIL PASSWORD
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class GooglePlusStandIn implements HttpHandler {
	private final String email;
	private final String password;
	private final Set<String> sessions = new HashSet<String>();
	private final List<String> posts = new ArrayList<String>();

	public GooglePlusStandIn(String email, String password) {
		this.email = email;
		this.password = password;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", new GooglePlusStandIn(args[1], args[2]));
		server.start();
		System.out.println("Google+ stand-in on http://localhost:" + args[0]);
	}

	public synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = PinterestStandIn.params(ex.getRequestURI().getRawQuery());
		if (ex.getRequestMethod().equals("POST"))
			q.putAll(PinterestStandIn.params(new String(PinterestStandIn.read(ex.getRequestBody()), "UTF-8")));
		String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
		String url = PinterestStandIn.esc(q.get("url"));
		boolean signedIn = sessions.contains(PinterestStandIn.cookie(ex, "SID"));
		if (route.equals("GET /share")) {
			page(ex, signIn(url, ""));
		} else if (route.equals("POST /share")) {
			if (!email.equalsIgnoreCase(q.get("Email")) || !password.equals(q.get("Passwd"))) {
				page(ex, signIn(url, "<p>The email or password you entered is incorrect.</p>"));
				return;
			}
			String session = UUID.randomUUID().toString();
			sessions.add(session);
			ex.getResponseHeaders().add("Set-Cookie", "SID=" + session + "; Path=/");
			page(ex, "<script>function share() { document.getElementById('text').value = document.getElementById('box').textContent;"
					+ " document.getElementById('form').submit(); }</script>"
					+ "<p>Share <a href=\"" + url + "\">" + url + "</a> with Public</p>"
					+ "<div role=\"textbox\" id=\"box\" onkeypress=\"this.textContent += String.fromCharCode(event.charCode || event.keyCode)\"></div>"
					+ form("confirm", url, "") + "<div guidedhelpid=\"sharebutton\" onclick=\"share()\">Share</div>");
		} else if (route.equals("POST /share/confirm") && signedIn) {
			String text = PinterestStandIn.esc(q.get("text"));
			page(ex, "<p>" + text + "</p><p>" + url + "</p>" + form("post", url, text)
					+ "<div guidedhelpid=\"sharebutton\" onclick=\"document.getElementById('form').submit()\">Share</div>");
		} else if (route.equals("POST /share/post") && signedIn) {
			posts.add("<li><a href=\"" + url + "\">" + url + "</a> " + PinterestStandIn.esc(q.get("text")) + "</li>");
			page(ex, "<p>Shared with Public.</p>");
		} else if (route.equals("GET /posts")) {
			StringBuilder list = new StringBuilder("<ul>");
			for (String post : posts)
				list.append(post);
			page(ex, list.append("</ul>").toString());
		} else {
			ex.sendResponseHeaders(route.startsWith("POST /share") ? 401 : 404, -1);
			ex.close();
		}
	}

	private String signIn(String url, String error) {
		return error + "<form method=\"post\" action=\"/share\"><input type=\"hidden\" name=\"url\" value=\"" + url + "\">"
				+ "<input type=\"text\" id=\"Email\" name=\"Email\"><input type=\"password\" id=\"Passwd\" name=\"Passwd\">"
				+ "<input type=\"submit\" id=\"signIn\" value=\"Sign in\"></form>";
	}

	private String form(String action, String url, String text) {
		return "<form id=\"form\" method=\"post\" action=\"/share/" + action + "\"><input type=\"hidden\" name=\"url\" value=\""
				+ url + "\"><input type=\"hidden\" id=\"text\" name=\"text\" value=\"" + text + "\"></form>";
	}

	private void page(HttpExchange ex, String body) throws IOException {
		byte[] bytes = ("<!DOCTYPE html><html><head><title>Google+</title></head><body>" + body + "</body></html>").getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}
