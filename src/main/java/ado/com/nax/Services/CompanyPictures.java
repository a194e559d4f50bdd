/*
 * Keeps two company logo bitmaps in static fields shared by the whole process; the payment receipt
 * prints the one from getCompanyLogo, and both stay null until set.
 */
package ado.com.nax.Services;

import android.graphics.Bitmap;

/**
 * All retrieved company information pictures are stored here
 */

public class CompanyPictures {
    private static Bitmap companyLogo;
    private static Bitmap companyLogoForMobilePrinter;


    public static Bitmap getCompanyLogo() {
        return companyLogo;
    }

    /**
     * Replaces the shared bitmap for every later reader.
     */
    public static void setCompanyLogo(Bitmap companyLogo) {
        CompanyPictures.companyLogo = companyLogo;
    }

    public static Bitmap getCompanyLogoForMobilePrinter() {
        return companyLogoForMobilePrinter;
    }

    public static void setCompanyLogoForMobilePrinter(Bitmap companyLogoForMobilePrinter) {
        CompanyPictures.companyLogoForMobilePrinter = companyLogoForMobilePrinter;
    }

}
