/*
 * Stand-in for the two content hosts that the app names (android1.example for the file-info XML,
 * vodm.example for the movie); not part of the app. It serves the files under a folder by the
 * request's path, whatever the host: a plain GET gets the whole file with its Content-Length,
 * "Range: bytes=N-" gets 206 and the bytes from N, a missing file 404. The app reaches it through
 * the JVM's proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=PORT).
 * Run: java stubs/ContentServer.java PORT FOLDER
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;

public class ContentServer {

	/** Serves folder on 127.0.0.1:port (0 picks a free one); returns the started server. */
	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> serve(exchange, folder));
		server.start();
		return server;
	}

	static void serve(HttpExchange exchange, File folder) throws IOException {
		File file = new File(folder, exchange.getRequestURI().getPath());
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		long length = file.length();
		long from = 0;
		String range = exchange.getRequestHeaders().getFirst("Range");
		boolean ranged = range != null && range.matches("bytes=\\d+-");
		if (ranged) {
			from = Long.parseLong(range.substring(6, range.length() - 1));
			if (from >= length) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
				exchange.sendResponseHeaders(416, -1);
				exchange.close();
				return;
			}
			exchange.getResponseHeaders().set("Content-Range",
					"bytes " + from + "-" + (length - 1) + "/" + length);
		}
		exchange.sendResponseHeaders(ranged ? 206 : 200, length - from);
		try (RandomAccessFile in = new RandomAccessFile(file, "r");
				OutputStream out = exchange.getResponseBody()) {
			in.seek(from);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		}
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("ContentServer on 127.0.0.1:" + args[0] + " serving " + args[1]);
	}
}
