// Stand-in for the HTTP client library: the entry point that starts a POST request.
package c.b;

/**
 * Entry point of the HTTP client.
 */
public final class a_2 {

    private a_2() {
    }

    /**
     * Starts building a POST request to the given URL.
     */
    public static c.b.c.a_2.j b(String url) {
        return new c.b.c.a_2.j(url);
    }
}
