package utils;

import android.widget.EditText;
import android.widget.TextView;

import com.ralvatia.onemessenger.R;

import java.util.regex.Pattern;

/**
 * Input checks for the sign-up and profile forms. The EditText checks clear the field's error
 * first. With required false (used while the user types) they only clear it and return true;
 * with required true an empty field gets the "required" error and a malformed one its own
 * error, and the result is false.
 */
public class Validation {

    // A national number without country code or separators.
    private static final Pattern PHONE = Pattern.compile("\\d{6,15}");
    // The sign-up OTP is six digits.
    private static final Pattern CODE = Pattern.compile("\\d{6}");
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");

    public static boolean isPhoneNumber(EditText editText, boolean required) {
        return isValid(editText, PHONE, editText.getContext().getString(R.string.numberValidationMsg), required);
    }

    public static boolean isCode(EditText editText, boolean required) {
        return isValid(editText, CODE, editText.getContext().getString(R.string.required), required);
    }

    public static boolean isEmailAddress(EditText editText, boolean required) {
        return isValid(editText, EMAIL, "Invalid email address", required);
    }

    /** True when the trimmed text is not empty; otherwise sets the "required" error. */
    public static boolean hasText(EditText editText) {
        editText.setError(null);
        if (editText.getText().toString().trim().isEmpty()) {
            editText.setError(editText.getContext().getString(R.string.required));
            return false;
        }
        return true;
    }

    /** True when the trimmed text of a name field (also the emoji text views) is not empty. */
    public static boolean hasTextSMI(TextView textView) {
        return textView.getText() != null && !textView.getText().toString().trim().isEmpty();
    }

    private static boolean isValid(EditText editText, Pattern pattern, String error, boolean required) {
        editText.setError(null);
        if (!required) {
            return true;
        }
        if (!hasText(editText)) {
            return false;
        }
        if (!pattern.matcher(editText.getText().toString().trim()).matches()) {
            editText.setError(error);
            return false;
        }
        return true;
    }
}
