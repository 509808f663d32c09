package stubs.guvnor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the Guvnor rules repository server (the real one is not to be had): it keeps the packages in a
 * folder, one sub-folder a package, and answers what the designer's import and export send, under Guvnor's
 * paths: .../webdav/packages/ (GET of folder listings and files, HEAD, MKCOL, PUT) and .../api/packages/
 * (POST of P/.package, which creates package P). Every request needs Basic authentication.
 */
public class GuvnorServer {

	/** Path of the WebDAV packages */
	public static final String WEBDAV_PACKAGES = "/drools-guvnor/org.drools.guvnor.Guvnor/webdav/packages/";

	/** Path of the REST API packages */
	public static final String API_PACKAGES = "/drools-guvnor/org.drools.guvnor.Guvnor/api/packages/";

	/** First line of a folder listing, as Guvnor writes it */
	public static final String LISTING_HEADER = "Contents of this Folder:";

	private static final String PACKAGE_DESCRIPTOR = "drools.package";

	private final File repository;

	private final String authorization;

	private final HttpServer server;

	/**
	 * @param repository - the folder of the packages
	 * @param port - the port on this machine (127.0.0.1), 0 for a free one
	 * @param user - the user to accept
	 * @param password - the user's password
	 * @throws IOException when the port cannot be had
	 */
	public GuvnorServer(File repository, int port, String user, String password) throws IOException {
		this.repository = repository;
		this.authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	/** Starts answering */
	public void start() {
		server.start();
	}

	/** Stops answering */
	public void stop() {
		server.stop(0);
	}

	/** @return the port it answers on */
	public int getPort() {
		return server.getAddress().getPort();
	}

	/** @return the URL of the WebDAV packages, as the designer's repository preference wants it */
	public String getPackagesUrl() {
		return "http://localhost:" + getPort() + WEBDAV_PACKAGES;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"guvnor\"");
				respond(exchange, 401, new byte[0]);
				return;
			}
			String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8.name()).replaceAll("/+", "/");
			String relative;
			if (path.startsWith(WEBDAV_PACKAGES) || (path + "/").equals(WEBDAV_PACKAGES)) {
				relative = path.length() > WEBDAV_PACKAGES.length() ? path.substring(WEBDAV_PACKAGES.length()) : "";
			} else if (path.startsWith(API_PACKAGES) && "POST".equals(exchange.getRequestMethod())) {
				relative = path.substring(API_PACKAGES.length());
			} else {
				respond(exchange, 404, new byte[0]);
				return;
			}
			File file = new File(repository, relative);
			if (!file.getCanonicalPath().startsWith(repository.getCanonicalPath())) {
				respond(exchange, 403, new byte[0]);
				return;
			}
			switch (exchange.getRequestMethod()) {
			case "GET":
				get(exchange, file);
				break;
			case "HEAD":
				exchange.sendResponseHeaders(file.exists() ? 200 : 404, -1);
				break;
			case "MKCOL":
				respond(exchange, file.mkdirs() ? 201 : 405, new byte[0]);
				break;
			case "PUT":
				file.getParentFile().mkdirs();
				try (InputStream body = exchange.getRequestBody()) {
					Files.copy(body, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				respond(exchange, 201, new byte[0]);
				break;
			case "POST":
				createPackage(exchange, file);
				break;
			default:
				respond(exchange, 405, new byte[0]);
			}
		} finally {
			exchange.close();
		}
	}

	private void get(HttpExchange exchange, File file) throws IOException {
		if (file.isDirectory()) {
			String[] names = file.list();
			Arrays.sort(names);
			StringBuilder listing = new StringBuilder(LISTING_HEADER).append('\n');
			for (String name : names) {
				listing.append(name).append('\n');
			}
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			respond(exchange, 200, listing.toString().getBytes(StandardCharsets.UTF_8));
		} else if (file.isFile()) {
			respond(exchange, 200, Files.readAllBytes(file.toPath()));
		} else {
			respond(exchange, 404, new byte[0]);
		}
	}

	/** POST of P/.package: creates package P with the posted descriptor, when it does not exist */
	private void createPackage(HttpExchange exchange, File file) throws IOException {
		if (!".package".equals(file.getName())) {
			respond(exchange, 404, new byte[0]);
			return;
		}
		File packageFolder = file.getParentFile();
		if (packageFolder.exists()) {
			respond(exchange, 409, new byte[0]);
			return;
		}
		packageFolder.mkdirs();
		try (InputStream body = exchange.getRequestBody()) {
			Files.copy(body, new File(packageFolder, PACKAGE_DESCRIPTOR).toPath());
		}
		respond(exchange, 201, new byte[0]);
	}

	private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}

	/**
	 * Starts the server: FOLDER [PORT [USER PASSWORD]]; the port is 8080 and the user admin/admin by default,
	 * the designer's default repository preference
	 */
	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: GuvnorServer FOLDER [PORT [USER PASSWORD]]");
			System.exit(2);
		}
		File folder = new File(args[0]);
		folder.mkdirs();
		GuvnorServer server = new GuvnorServer(folder, args.length > 1 ? Integer.parseInt(args[1]) : 8080,
				args.length > 3 ? args[2] : "admin", args.length > 3 ? args[3] : "admin");
		server.start();
		System.out.println("Guvnor stand-in on " + server.getPackagesUrl() + " over " + folder.getAbsolutePath());
	}
}
