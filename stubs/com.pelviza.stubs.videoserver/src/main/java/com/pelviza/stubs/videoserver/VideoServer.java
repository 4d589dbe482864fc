/*
 * Stand-in for the video servers of the Notification Center's Videos section (the YouTube feed
 * and the repository sites of the Digi Channel): a loopback HTTP server that serves the files of a
 * folder by their request path. It also answers requests sent to it as an HTTP proxy (absolute
 * URIs such as http://gdata.youtube.com/feeds/...), so a JVM started with -Dhttp.proxyHost and
 * -Dhttp.proxyPort pointing at it reaches the folder through fixed URLs.
 */
package com.pelviza.stubs.videoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Serves the files of a folder over HTTP on the loopback address.
 */
public class VideoServer {

	private final Path root;
	private final HttpServer server;

	/**
	 * Starts serving the folder.
	 * 
	 * @param folder the folder whose files are served
	 * @param port the port, 0 for a free one
	 */
	public VideoServer(File folder, int port) throws IOException {
		root = folder.toPath().toAbsolutePath().normalize();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle); //$NON-NLS-1$
		server.start();
	}

	/**
	 * Gets the port the server listens on.
	 */
	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * Stops the server.
	 */
	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Path file = root.resolve("." + exchange.getRequestURI().getPath()).normalize(); //$NON-NLS-1$
		if (!file.startsWith(root) || !Files.isRegularFile(file)) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file);
		exchange.getResponseHeaders().set("Content-Type", contentType(file.getFileName().toString())); //$NON-NLS-1$
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String contentType(String name) {
		return name.endsWith(".png") ? "image/png" : "application/xml"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Serves a folder until the process ends: VideoServer FOLDER [PORT]
	 */
	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: VideoServer FOLDER [PORT]"); //$NON-NLS-1$
			System.exit(2);
		}
		VideoServer server = new VideoServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("Video server on 127.0.0.1:" + server.getPort() + " serving " + server.root); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
