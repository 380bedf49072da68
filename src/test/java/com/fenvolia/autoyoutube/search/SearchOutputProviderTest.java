/*
 * Checks the HTTP request that the search action builds from its screen settings. A local
 * HttpServer records the raw query of every request whose path ends in /search and answers every
 * request with an empty item list. retrofit.baseUrl is pointed at that server instead of the
 * fixture's. Two searches are fired, and the recorded queries are checked for the expected
 * parameters, including ones the screen never set.
 */
package com.fenvolia.autoyoutube.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvolia.autoyoutube.TaskerHost;
import com.fenvolia.autoyoutube.VideoApiFixture;
import com.fenvolia.autoyoutube.activity.ActivityConfigSearch;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchOutputProviderTest {
	@Rule
	public VideoApiFixture api = new VideoApiFixture();

	/** The search input set on the screen becomes the request's query parameters; an empty category is left out. */
	@Test
	public void inputBecomesTheSearchRequest() throws Exception {
		api.signIn();
		List<String> queries = new ArrayList<>();
		// Port 0 picks a free port, and a backlog of 0 uses the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Only search requests are recorded, so other calls the client makes do not shift the
			// indexes checked below.
			if (exchange.getRequestURI().getPath().endsWith("/search")) {
				// getRawQuery keeps the percent-encoding, so the space in garlic pasta is checked
				// as %20.
				queries.add(exchange.getRequestURI().getRawQuery());
			}
			byte[] body = "{\"items\":[]}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			// Replaces the base URL set by the rule; the rule's after() clears the property when
			// the test ends.
			System.setProperty("retrofit.baseUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
			TaskerHost.fire(TaskerHost.configure(ActivityConfigSearch.class, TaskerHost.ACTION_EDIT_SETTING,
					"Query", "garlic pasta", "Order", "date", "VideoDuration", "short", "Category", "26"));
			TaskerHost.fire(TaskerHost.configure(ActivityConfigSearch.class, TaskerHost.ACTION_EDIT_SETTING,
					"Query", "soup"));
		} finally {
			// Stopped in finally so the port is released even if a fire throws.
			server.stop(0);
		}
		assertEquals(2, queries.size());
		String first = queries.get(0);
		// type, safeSearch and videoDefinition were never set on the screen but must still be sent
		// with these values.
		for (String parameter : new String[]{"part=snippet", "q=garlic%20pasta", "order=date", "videoDuration=short", "videoCategoryId=26", "type=video", "safeSearch=none", "videoDefinition=any"}) {
			assertTrue(first + " has " + parameter, first.contains(parameter));
		}
		assertTrue(queries.get(1).contains("q=soup"));
		// The second search set no category, so the parameter is left out entirely rather than
		// sent empty.
		assertFalse(queries.get(1).contains("videoCategoryId"));
	}
}
