// Stand-in for the maker's update-list server, which can't be had: a small HTTP server on 127.0.0.1
// that serves the files of a folder by the request's path, also for a proxy request that names the
// whole URL. The JVM's http.proxyHost and http.proxyPort point the app's request at it.
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateListServer implements HttpHandler {

	/** The folder served when neither an argument nor the system property names one. */
	public static final String DEFAULT_FOLDER = "stubs/updates";

	private final File mFolder;

	private UpdateListServer(File folder) {
		mFolder = folder;
	}

	/** Starts a server for the folder on the given port (0: any free one) of 127.0.0.1. */
	public static HttpServer start(File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new UpdateListServer(folder));
		server.start();
		return server;
	}

	/** Starts a server for the folder that the setting updatelist.folder names. */
	public static HttpServer start(int port) throws IOException {
		return start(new File(System.getProperty("updatelist.folder", DEFAULT_FOLDER)), port);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		// getPath() drops the scheme and host that a proxy request line carries.
		String path = exchange.getRequestURI().getPath();
		File file = new File(mFolder, path);
		byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	/** Usage: UpdateListServer [folder] [port] */
	public static void main(String[] args) throws IOException {
		if (args.length > 0) {
			System.setProperty("updatelist.folder", args[0]);
		}
		HttpServer server = start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("update list server on 127.0.0.1:" + server.getAddress().getPort());
	}
}
