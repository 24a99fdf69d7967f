package org.springframework.http.server;

/**
 * A callback for managing an asynchronous request.
 *
 */
public interface ServerHttpAsyncRequestControl {

	/**
	 * Whether asynchronous request processing has started. The return value may
	 * change from {@code true} to {@code false} during request processing if
	 * async execution completed.
	 */
	boolean isStarted();

	/**
	 * Whether asynchronous request processing has completed.
	 */
	boolean isCompleted();

	/**
	 * Set amount of time before the reaching the async timeout.
	 * @param timeoutValue in mills.
	 */
	void start(long timeoutValue);

	/**
	 * Mark the start of asynchronous request processing.
	 */
	void start();

	/**
	 * Mark the end of asynchronous request processing, triggering a type of
	 * "dispatch" so the container completes processing in a managed thread.
	 */
	void complete();

}
