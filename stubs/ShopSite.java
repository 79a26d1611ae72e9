/*
 * Stand-in shop site: not the real https://www.shop.example, which can't be reached from these
 * machines. It serves the few pages of stubs/shop (home with its search form, search results,
 * product) over HTTPS on 127.0.0.1, with a self-signed certificate for www.shop.example that it
 * makes at start with the JDK's keytool, so that WebDriverManager.main can run its smoke test when
 * Chromium maps www.shop.example here (see the README).
 *
 * Run from the project folder: java stubs/ShopSite.java [port], 8443 by default.
 */

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShopSite {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
		Path root = Paths.get("stubs", "shop").toAbsolutePath();

		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			Path file = root.resolve(path.equals("/") ? "index.html" : path.substring(1)).normalize();
			if (!file.startsWith(root) || !Files.isRegularFile(file)) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			byte[] page = Files.readAllBytes(file);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, page.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(page);
			}
		});
		server.start();
		System.out.println("Stand-in shop site on https://127.0.0.1:" + port + " as www.shop.example");
	}

	/**
	 * A TLS context with a new self-signed certificate for www.shop.example.
	 */
	private static SSLContext sslContext() throws Exception {
		char[] password = "stand-in".toCharArray();
		Path keystore = Files.createTempDirectory("shop").resolve("shop.p12");
		Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", "shop", "-keyalg", "RSA", "-validity", "30", "-storetype", "PKCS12",
				"-keystore", keystore.toString(), "-storepass", new String(password), "-keypass", new String(password),
				"-dname", "CN=www.shop.example", "-ext", "SAN=dns:www.shop.example").inheritIO().start();
		if (keytool.waitFor() != 0) {
			throw new IllegalStateException("keytool could not make the certificate");
		}

		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keystore)) {
			store.load(in, password);
		}
		Files.delete(keystore);
		Files.delete(keystore.getParent());

		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}
}
