package ado.com.nax.nax_cloud_hardware_access;

import ado.com.nax.models.ESCPOSCommands;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Writes ESC/POS tickets to the Bluetooth printer that GenericPrinter connects to.
 */
public class GenericPrinterService {
    /**
     * Whether the last openPrinter call opened the printer.
     */
    public boolean isOpen = false;

    /** One full line of 58 mm paper: 32 characters of font A. */
    private static final String SEPARATOR_LINE_58MM = "--------------------------------";

    public void openPrinter(Context context) {
        isOpen = GenericPrinter.openPrinter(context);
    }

    public void init() {
        GenericPrinter.print(ESCPOSCommands.HW_INIT);
    }

    public void setTextAlignLeft() {
        GenericPrinter.print(ESCPOSCommands.TXT_ALIGN_LT);
    }

    public void setTextAlignCenter() {
        GenericPrinter.print(ESCPOSCommands.TXT_ALIGN_CT);
    }

    public void setTextAlignRight() {
        GenericPrinter.print(ESCPOSCommands.TXT_ALIGN_RT);
    }

    public void setTextNormal() {
        GenericPrinter.print(ESCPOSCommands.TXT_NORMAL);
        GenericPrinter.print(ESCPOSCommands.TXT_BOLD_OFF);
    }

    public void setTextTypeBold() {
        GenericPrinter.print(ESCPOSCommands.TXT_BOLD_ON);
    }

    public void setTextSize2H() {
        GenericPrinter.print(ESCPOSCommands.TXT_2HEIGHT);
    }

    public void printLn(String text) {
        GenericPrinter.print(text);
        lineBreak();
    }

    public void lineBreak() {
        GenericPrinter.print(ESCPOSCommands.CTL_LF);
    }

    public void lineBreak(int lines) {
        for (int i = 0; i < lines; i++) {
            lineBreak();
        }
    }

    public void printSeparatorLine58MM() {
        printLn(SEPARATOR_LINE_58MM);
    }

    /**
     * Prints the bitmap as ESC/POS bit image bands of 24 dots: SELECT_BIT_IMAGE_MODE gives the
     * band's width in dots, the bitmap is scaled to it, and each column sends three bytes, top dot
     * in the high bit. A dot prints where the pixel is dark.
     */
    public void printPhoto(Context context, Bitmap bitmap) {
        byte[] mode = ESCPOSCommands.SELECT_BIT_IMAGE_MODE;
        int width = (mode[3] & 0xFF) | ((mode[4] & 0xFF) << 8);
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, false);
        GenericPrinter.print(ESCPOSCommands.LINE_SPACE_24);
        for (int top = 0; top < height; top += 24) {
            byte[] band = new byte[width * 3];
            for (int x = 0; x < width; x++) {
                for (int dot = 0; dot < 24 && top + dot < height; dot++) {
                    if (isDark(scaled.getPixel(x, top + dot))) {
                        band[x * 3 + dot / 8] |= (byte) (0x80 >> (dot % 8));
                    }
                }
            }
            GenericPrinter.print(mode);
            GenericPrinter.print(band);
            lineBreak();
        }
        GenericPrinter.print(ESCPOSCommands.LINE_SPACE_30);
    }

    private static boolean isDark(int pixel) {
        int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        return Color.alpha(pixel) > 127 && luminance < 128;
    }

    public void closePrinter() {
        GenericPrinter.closePrinter();
    }
}
