// Stand-in for the HTTP client library: the error handed to a listener when a request fails.
package c.b.e;

/**
 * A failed request: either the server answered with an HTTP error status, or no reply came.
 */
public class a_2 extends Exception {
    private static final long serialVersionUID = 1L;

    private final String body;
    private final int status;
    private final String detail;

    /**
     * Creates an error. status is 0 when no reply came.
     */
    public a_2(String body, int status, String detail, Throwable cause) {
        super(detail, cause);
        this.body = body == null ? "" : body;
        this.status = status;
        this.detail = detail;
    }

    /**
     * Returns the body of the error reply, empty when no reply came.
     */
    public String a() {
        return body;
    }

    /**
     * Returns the HTTP status of the reply, 0 when no reply came.
     */
    public int b() {
        return status;
    }

    /**
     * Returns a short description of what went wrong.
     */
    public String c() {
        return detail;
    }
}
