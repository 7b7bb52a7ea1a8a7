package app.imaging;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns a bitmap into the ESC/POS raster image command, GS v 0, that the ticket printers take.
 */
public class BitmapEscPos {

    /**
     * Header GS v 0 m=0, then the width in bytes and the height in dots, low byte first, then one
     * bit per pixel, eight pixels to a byte with the leftmost in the high bit. A pixel prints black
     * when it is opaque and darker than mid grey.
     */
    public static byte[] decodeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Rows are padded to whole bytes. For example, a width of 100 pixels gives (100 + 7) / 8 =
        // 13 bytes, and the last four bits of each row stay white.
        int bytesPerRow = (width + 7) / 8;
        // A new Java array starts zeroed, so every pixel not set below prints white.
        byte[] command = new byte[8 + bytesPerRow * height];
        command[0] = 0x1D;
        command[1] = 0x76;
        command[2] = 0x30;
        command[3] = 0x00;
        command[4] = (byte) (bytesPerRow & 0xFF);
        command[5] = (byte) ((bytesPerRow >> 8) & 0xFF);
        command[6] = (byte) (height & 0xFF);
        command[7] = (byte) ((height >> 8) & 0xFF);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                // Weighted grey. Pure red (255,0,0) gives 76, which is below 128, so it prints
                // black. Pure green gives 149 and stays white.
                int gray = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                if (Color.alpha(pixel) >= 128 && gray < 128) {
                    // x / 8 picks the byte within the row and x % 8 picks the bit. For x = 10 this
                    // sets 0x20 in the row's second byte.
                    command[8 + y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return command;
    }
}
