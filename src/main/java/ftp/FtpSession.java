package ftp;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One FTP session over Apache commons-net: connect, log in, send or fetch a file in the login
 * folder as binary, then disconnect.
 */
public class FtpSession {

    private final FTPClient client = new FTPClient();

    public void connect(String host, int port) throws FtpConnectException {
        try {
            client.connect(host, port);
        } catch (IOException e) {
            throw new FtpConnectException(e.getMessage());
        }
        // A refused greeting does not throw from connect; only the reply code shows it, so it is
        // checked here.
        if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
            throw new FtpConnectException(client.getReplyString());
        }
    }

    public void login(String user, String password) throws FtpLoginException, IOException {
        if (!client.login(user, password)) {
            throw new FtpLoginException(client.getReplyString());
        }
        // Both settings come after login, since the TYPE command needs a logged-in session.
        // Passive mode makes this side open each later data connection.
        client.enterLocalPassiveMode();
        client.setFileType(FTP.BINARY_FILE_TYPE);
    }

    /**
     * Stores the file under its own name.
     */
    public void upload(File file) throws IOException {
        try (InputStream input = new FileInputStream(file)) {
            // storeFile reports a refused transfer by returning false, not by throwing, so the
            // reply text is turned into the exception.
            if (!client.storeFile(file.getName(), input)) {
                throw new IOException(client.getReplyString());
            }
        }
    }

    public void download(String remoteName, File file) throws IOException {
        try (OutputStream output = new FileOutputStream(file)) {
            // A failed retrieval leaves whatever was already written in the local file.
            if (!client.retrieveFile(remoteName, output)) {
                throw new IOException(client.getReplyString());
            }
        }
    }

    /**
     * With logout true the session says QUIT before the connection closes.
     */
    public void disconnect(boolean logout) throws IOException {
        if (logout) {
            client.logout();
        }
        client.disconnect();
    }
}
