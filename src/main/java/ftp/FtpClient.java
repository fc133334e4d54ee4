package ftp;

import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * FTP connection to the receiver (commons-net) that keeps its host and login, so connect() opens
 * and logs in at once.
 */
public class FtpClient extends FTPClient {
    public final String host;
    public final int port;
    public final String user;
    public final String password;

    public FtpClient(String host, int port, String user, String password) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
        this.setConnectTimeout(5000);
    }

    public final void connect() throws IOException {
        this.connect(this.host, this.port);
        if (!this.login(this.user, this.password)) {
            String reply = this.getReplyString();
            this.disconnect();
            throw new IOException("FTP login failed: " + reply);
        }
    }

    public final void enterPassiveMode() {
        this.enterLocalPassiveMode();
    }

    public final void setBinaryMode() throws IOException {
        this.setFileType(FTP.BINARY_FILE_TYPE);
    }

    /** The file at path, or null when there is none. */
    public final FTPFile findFile(String path) throws IOException {
        FTPFile[] files = this.listFiles(path);
        return files != null && files.length > 0 && files[0] != null && files[0].isFile() ? files[0] : null;
    }
}
