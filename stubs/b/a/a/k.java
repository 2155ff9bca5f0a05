// Stand-in for the unserved FTP client library's exception for a refusing server reply.
package b.a.a;

public class k extends Exception {
    public k(String reply) {
        super(reply);
    }
}
