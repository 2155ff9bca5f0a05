// Stand-in for the unserved FTP client library's data transfer exception (wraps its cause).
package b.a.a;

public class i extends Exception {
    public i(Throwable cause) {
        super(cause);
    }
}
