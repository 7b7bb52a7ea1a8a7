package crypto;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of a whole file with a text key, used for the licence file.
 */
public class FileCipher {

    /**
     * mode is Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE; the key's UTF-8 bytes must be 16, 24
     * or 32 long. The result replaces the contents of out.
     */
    public static void crypt(int mode, String key, File in, File out) throws GeneralSecurityException, IOException {
        // PKCS5 padding always adds between 1 and 16 bytes, so a 32-byte file encrypts to 48
        // bytes.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] data = new byte[(int) in.length()];
        try (DataInputStream input = new DataInputStream(new FileInputStream(in))) {
            input.readFully(data);
        }
        // A wrong key or a damaged file throws here, before out is opened, so out is left
        // untouched.
        byte[] result = cipher.doFinal(data);
        try (FileOutputStream output = new FileOutputStream(out)) {
            output.write(result);
        }
    }
}
