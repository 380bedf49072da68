/*
 * Runs uploads and requests against a JDK HttpServer bound to a free local port, whose handlers
 * record what each request carried. LocalFileUpload plugs a file source into FileUpload by
 * supplying its validity check, stream and length, and it counts streams opened but not yet
 * closed. Communicator reaches the protected doRequest from a subclass. Each test stops the server
 * in a finally block, so a failed assertion does not leave it bound.
 */
package com.fenvolia.common.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvolia.common.tasker.ActionFireResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FileUploadRequestTest {
	/** A caller as the trial communicator is: a subclass asking through doRequest. */
	static class Communicator extends FileUploadRequest {
		Map<?, ?> put(String url, Object body) throws Exception {
			return doRequest("token-1", url, HttpMethod.PUT, Map.class, body);
		}
	}

	/** A caller's upload of a file, as FileUpload's subclasses are written. */
	static class LocalFileUpload extends FileUpload<File> {
		/**
		 * Goes up on each stream handed out and down on each close, so 0 after the upload means
		 * every stream was closed.
		 */
		int openStreams;

		@Override
		protected ActionFireResult isValidInput(File file) {
			// A file is valid input only when it exists.
			return new ActionFireResult(file.exists());
		}

		@Override
		protected InputStream getInputStream(File file) throws IOException {
			openStreams++;
			return new FileInputStream(file) {
				@Override
				public void close() throws IOException {
					openStreams--;
					super.close();
				}
			};
		}

		@Override
		protected Long getInputLength(File file) {
			return file.length();
		}
	}

	@Test
	public void textAndFileReachTheServerWithTheirBytesProgressIsReportedAndTheFileIsClosed() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		List<String> got = new ArrayList<>();
		server.createContext("/upload", exchange -> {
			// Records the whole body as UTF-8 and answers 200 with -1 as the length, meaning no
			// response body.
			got.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
			StringFileUpload text = new StringFileUpload();
			// The non-ASCII character checks that the text reaches the server with its UTF-8 bytes
			// intact.
			assertTrue(text.uploadFile(text.getArgs().setUrl(url).setInput("h\u00e9llo")).success);
			File file = File.createTempFile("upload", ".bin");
			Files.write(file.toPath(), "file bytes".getBytes(StandardCharsets.UTF_8));
			List<String> progress = new ArrayList<>();
			LocalFileUpload upload = new LocalFileUpload();
			assertTrue(upload.uploadFile(upload.getArgs().setUrl(url).setInput(file)
					.setProgressListener((done, total) -> progress.add(done + "/" + total))).success);

			assertEquals(Arrays.asList("h\u00e9llo", "file bytes"), got);
			// Only the last progress report is checked. It must be 100/100 whatever the reports
			// before it were.
			assertEquals("100/100", progress.get(progress.size() - 1));
			assertEquals(0, upload.openStreams);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void requestReachesTheServerAndItsAnswerComesBack() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String[] got = new String[3];
		server.createContext("/trial", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// Copies the body in 1 KB chunks until read returns no more bytes.
			for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
			got[0] = exchange.getRequestMethod();
			got[1] = exchange.getRequestHeaders().getFirst("Authorization");
			got[2] = body.toString("UTF-8");
			byte[] answer = "{\"daysLeft\":3}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		try {
			Map<?, ?> answer = new Communicator().put("http://127.0.0.1:" + server.getAddress().getPort() + "/trial",
					Collections.singletonMap("device", "d1"));

			// The JSON number 3 comes back in the Map as the Double 3.0.
			assertEquals(3.0, answer.get("daysLeft"));
			assertEquals("PUT", got[0]);
			// The token given to doRequest must arrive as a Bearer Authorization header, and the
			// body map must arrive serialised as JSON.
			assertEquals("Bearer token-1", got[1]);
			assertEquals("{\"device\":\"d1\"}", got[2]);
		} finally {
			server.stop(0);
		}
	}
}
