// Stand-in for the HTTP client library: the listener that receives a reply as a string.
package c.b.g;

/**
 * Receives the outcome of a request on the main thread.
 */
public interface p {

    /**
     * Called when the request failed.
     */
    void a(c.b.e.a_2 error);

    /**
     * Called with the body of a successful reply.
     */
    void b(String response);
}
