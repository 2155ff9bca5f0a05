// Stand-in for the unserved FTP client library's client; hands on to commons-net's FTPClient (passive mode).
package b.a.a;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.MalformedServerReplyException;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamException;

public class b_2 {
    private final FTPClient ftp = new FTPClient();

    /** Connects to host, or host:port; port 21 when none is given. */
    public void a(String host) throws IOException, k {
        int colon = host.indexOf(':');
        if (colon < 0) {
            ftp.connect(host);
        } else {
            ftp.connect(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1)));
        }
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
            throw new k(ftp.getReplyString());
        }
        ftp.enterLocalPassiveMode();
    }

    /** Logs in. */
    public void a(String user, String password) throws IOException, k {
        if (!ftp.login(user, password)) {
            throw new k(ftp.getReplyString());
        }
    }

    /** Binary transfer type. */
    public void a() throws IOException, k {
        if (!ftp.setFileType(FTP.BINARY_FILE_TYPE)) {
            throw new k(ftp.getReplyString());
        }
    }

    /** Changes the remote working directory. */
    public void b(String dir) throws IOException, k {
        if (!ftp.changeWorkingDirectory(dir)) {
            throw new k(ftp.getReplyString());
        }
    }

    /** Uploads the stream as the named file in the working directory. */
    public void a(String name, InputStream in) throws IllegalStateException, IOException, l, k, i, a_2 {
        boolean stored;
        try {
            stored = ftp.storeFile(name, in);
        } catch (MalformedServerReplyException e) {
            throw new l(e);
        } catch (CopyStreamException e) {
            throw new i(e);
        }
        if (!stored) {
            if (ftp.getReplyCode() == FTPReply.TRANSFER_ABORTED) {
                throw new a_2(ftp.getReplyString());
            }
            throw new k(ftp.getReplyString());
        }
    }

    /** Disconnects. */
    public void b() throws IOException {
        ftp.disconnect();
    }
}
