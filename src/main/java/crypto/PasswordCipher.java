package crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Reads a password kept in configuracion as Base64 of its UTF-8 text.
 */
public class PasswordCipher {

    public static String decode(String encoded) {
        // Text that is not valid Base64 throws IllegalArgumentException.
        return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
