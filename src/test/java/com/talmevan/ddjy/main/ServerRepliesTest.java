/*
 * Robolectric tests of log-in and metadata loading when a server answer is an error or carries a
 * null. setUp starts a local HTTP proxy in front of the server from StandIn.start() and points
 * HttpUtil's static URL field at the proxy. The proxy passes each request through and applies any
 * edit registered for the request's operation code before answering. tearDown restores the field
 * and stops the proxy. The logIn helper fills the form and waits for either a toast or a started
 * activity.
 */
package com.talmevan.ddjy.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talmevan.ddjy.R;
import com.talmevan.ddjy.StandIn;
import com.talmevan.ddjy.activity.Login;
import com.talmevan.ddjy.db.DBUtil;
import com.talmevan.ddjy.http.HttpUtil;
import com.talmevan.ddjy.util.AppUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 and 7: log in and metadata when the server's answer is an error or carries a null. */
@RunWith(RobolectricTestRunner.class)
public class ServerRepliesTest {
	private Context context;
	private HttpServer proxy;
	private String proxyAddress;
	/**
	 * Answer edits keyed by operation code. A new put for the same code replaces the earlier edit.
	 */
	private final Map<String, UnaryOperator<String>> edits = new HashMap<String, UnaryOperator<String>>();
	/**
	 * HttpUtil's static URL field, reached by reflection, and its value before the test, so
	 * tearDown can put it back.
	 */
	private Field authUrl;
	private Object authUrlBefore;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		String standIn = "http://127.0.0.1:" + StandIn.start().getPort();
		// Port 0 lets the system pick a free port, which is then read back for the proxy address.
		proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxyAddress = "http://127.0.0.1:" + proxy.getAddress().getPort();
		// One context at "/" forwards every path to the server.
		proxy.createContext("/", ex -> forward(ex, standIn));
		proxy.start();
		authUrl = HttpUtil.class.getDeclaredField("URL");
		authUrl.setAccessible(true);
		// The value read here is the one restored after the test, so other test classes reach the
		// server directly again.
		authUrlBefore = authUrl.get(null);
		authUrl.set(null, StandIn.start().getAuthUrl().replace(standIn, proxyAddress));
	}

	@After
	public void tearDown() throws Exception {
		authUrl.set(null, authUrlBefore);
		proxy.stop(0);
	}

	/** Hands the request to the stand-in and its answer back, pointed at this proxy and edited by operation. */
	private void forward(HttpExchange ex, String standIn) throws IOException {
		// The body is read once because it is needed twice: to forward it and to find the
		// operation code.
		byte[] body = ex.getRequestBody().readAllBytes();
		HttpURLConnection c = (HttpURLConnection) new URL(standIn + ex.getRequestURI()).openConnection();
		// Every request is forwarded as a POST, carrying the original content type.
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
		try (OutputStream out = c.getOutputStream()) {
			out.write(body);
		}
		String answer;
		try (InputStream in = c.getInputStream()) {
			// Server addresses inside the answer are rewritten to the proxy, so any later request
			// built from the answer also passes through the proxy.
			answer = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace(standIn, proxyAddress);
		}
		String form = new String(body, StandardCharsets.UTF_8);
		// Each edit whose operation appears as "Operation=<code>" in the form body is applied.
		for (Map.Entry<String, UnaryOperator<String>> e : edits.entrySet()) {
			if (form.contains("Operation=" + e.getKey())) {
				answer = e.getValue().apply(answer);
			}
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		// The edited answer is always sent with status 200 and its exact byte length.
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private Login logIn() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.login_authcode)).setText(StandIn.AUTH_CODE);
		((EditText) login.findViewById(R.id.login_username)).setText(StandIn.USER);
		((EditText) login.findViewById(R.id.login_pwd)).setText(StandIn.PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		// A failure shows a toast and a success starts an activity, so either one ends the wait.
		StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(login).peekNextStartedActivity() != null);
		return login;
	}

	@Test
	public void metadataErrorClosesTheLoadingDialog() {
		// The metadata reply gets an error code in place of "0000".
		edits.put("SYS003", s -> s.replace("\"ResponseCode\":\"0000\"", "\"ResponseCode\":\"E9999\""));
		Login login = logIn();
		assertEquals("获取元数据失败", ShadowToast.getTextOfLatestToast());
		// The loading dialog is closed on this failure, not left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginReplyWithANullIdIsNoLogin() {
		// An earlier session of another user, logged out: its token must not carry this login.
		StandIn.login(context, "lina");
		// A logged-out earlier session of another user is left in place.
		AppUtil.saveLoginstatus(context, false);
		// The log-in reply's work center id becomes null.
		edits.put("SYS002", s -> s.replace("\"WorkCenterId\":1,\"Photo\"", "\"WorkCenterId\":null,\"Photo\""));
		Login login = logIn();
		assertNull(shadowOf(login).getNextStartedActivity());
		// A null id counts as a failed log-in: status stays false and nothing starts.
		assertFalse(AppUtil.getLoginstatus(context));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void metadataKeepsASiteWithoutManagerAndOldTablesOnABadReply() {
		StandIn.login(context);
		// Saving the proxy as the host address lets this direct GetMetaData call pass through the
		// proxy and its edit.
		AppUtil.saveHostAddress(context, proxyAddress);
		edits.put("SYS003", s -> s.replace("\"SiteManagerId\":5", "\"SiteManagerId\":null"));
		assertEquals("0000", HttpUtil.GetMetaData(context));
		// A site whose manager is null is still stored, so both sites remain.
		assertEquals(2, DBUtil.getSite(context).size());

		// This put replaces the manager edit with one that makes the status null.
		edits.put("SYS003", s -> s.replace("\"Status\":1}", "\"Status\":null}"));
		assertNotEquals("0000", HttpUtil.GetMetaData(context));
		// The bad reply fails, and the tables from the good sync remain: 2 sites, 6 work centers,
		// 5 users.
		assertEquals(2, DBUtil.getSite(context).size());
		assertEquals(6, DBUtil.getWorkCenter(context).size());
		assertEquals(5, DBUtil.getUserList(context).size());
	}
}
