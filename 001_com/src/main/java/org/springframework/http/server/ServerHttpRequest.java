package org.springframework.http.server;

import java.net.InetSocketAddress;
import java.security.Principal;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpRequest;

/**
 * Represents a server-side HTTP request.
 *
 */
public interface ServerHttpRequest extends HttpRequest, HttpInputMessage {

	/**
	 * Returns an {@link ServerHttpAsyncRequestControl} instance that can be used to
	 * manage asynchronous request processing.
	 */
	ServerHttpAsyncRequestControl getAsyncRequestControl(ServerHttpResponse response);

	/**
	 * Return the principal of the request (may be {@code null}).
	 */
	Principal getPrincipal();

	/**
	 * Return the address of the local host on which this request was received
	 * (may be {@code null}).
	 */
	InetSocketAddress getLocalAddress();

	/**
	 * Return the address of the remote client (may be {@code null}).
	 */
	InetSocketAddress getRemoteAddress();

}
