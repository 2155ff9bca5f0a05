// Stand-in for the unserved FTP client library's "transfer aborted" exception.
package b.a.a;

public class a_2 extends Exception {
    public a_2(String reply) {
        super(reply);
    }
}
