/*
 * A checked exception with an optional message; callers must catch or declare it.
 */
package ado.com.nax.models;

public class BarcodeSizeError extends Exception{

    public BarcodeSizeError() {
    }


    public BarcodeSizeError(String message) {
        super(message);
    }
}
