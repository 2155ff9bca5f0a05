// Stand-in for the unserved FTP client library's exception for an illegal (malformed) server reply.
package b.a.a;

public class l extends Exception {
    public l(Throwable cause) {
        super(cause);
    }
}
