/*
 * Checks user input: email and URL strings against Android's built-in patterns, and whether a text
 * field or a spinner is empty. The empty checks also tell the user about the problem. They build a
 * message from the field's label (or a text field's hint), show it as a toast, move focus to the
 * field and return true. A false result means the field has content.
 */
package ado.com.nax.nax_cloud;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.textfield.TextInputEditText;

public class Validate {

    public static boolean isValidEmail(CharSequence target) {
        // Null or empty input returns false without running the pattern.
        return (!TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    public static boolean validateAndNotifyEmptyFiel(TextInputEditText editText){
        // Trimming makes a field that holds only spaces count as empty.
        String text =  editText.getText().toString().trim();
        if(text.length() == 0 || text.isEmpty()){
            // Assumes the field's context is a ContextThemeWrapper around the Activity. Any other
            // context type throws ClassCastException here.
            ContextThemeWrapper wrapper = (ContextThemeWrapper) editText.getContext();
            Activity activity = (Activity) wrapper.getBaseContext();
            String fieldName = "";
            // The label is the view whose id is set as this field's labelFor. When there is no
            // such view, the hint names the field.
            if(activity.findViewById(editText.getLabelFor()) != null){
                fieldName = ((TextView)activity.findViewById(editText.getLabelFor())).getText().toString();
            }else{
                fieldName = editText.getHint().toString();
            }
            String message = String.format(activity.getResources().getString(R.string.message_empty_field), fieldName);
            Notifications.showToastMessage(editText.getContext(),message);
            editText.requestFocus();
            return true;
        }
        return false;
    }

    public static boolean validateAndNotifyEmptyFiel(Spinner spinner){
        // The selected item's toString() is what gets tested; a spinner with nothing to select is
        // empty.
        String text =  spinner.getSelectedItem() == null ? "" : spinner.getSelectedItem().toString().trim();
        if(text.length() == 0 || text.isEmpty()){
            // The context is cast straight to Activity, and there is no hint fallback, so a
            // spinner without a label produces an empty field name in the message.
            Activity activity = (Activity) spinner.getContext();
            String fieldName = "";
            if(activity.findViewById(spinner.getLabelFor()) != null){
                fieldName = ((TextView)activity.findViewById(spinner.getLabelFor())).getText().toString();
            }
            String message = String.format(activity.getResources().getString(R.string.message_empty_field), fieldName);
            Notifications.showToastMessage(spinner.getContext(),message);
            spinner.requestFocus();
            return true;
        }
        return false;
    }


    public static boolean isValidURL(String url) {
        // The URL is lowercased before matching, and a null url throws NullPointerException here.
        url = url.toLowerCase();
        return Patterns.WEB_URL.matcher(url).matches();
    }
}
