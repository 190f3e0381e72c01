// Stand-in for the HTTP client library: the request priority.
package c.b.c;

/**
 * Priority of a request; it sets the priority of the thread that sends it.
 */
public enum e_2 {
    LOW(Thread.MIN_PRIORITY),
    MEDIUM(Thread.NORM_PRIORITY),
    HIGH(Thread.NORM_PRIORITY + 2),
    IMMEDIATE(Thread.MAX_PRIORITY);

    final int threadPriority;

    e_2(int threadPriority) {
        this.threadPriority = threadPriority;
    }
}
