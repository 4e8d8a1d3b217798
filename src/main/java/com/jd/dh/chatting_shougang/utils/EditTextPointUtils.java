package com.jd.dh.chatting_shougang.utils;

import android.text.Editable;
import android.widget.EditText;

/**
 * 限制输入框中数字的整数位数和小数位数
 */
public class EditTextPointUtils {

    /**
     * Cuts the typed number in place to at most maxIntDigits integer digits and maxDecimals
     * decimal digits. Call it from afterTextChanged of et; the cursor follows the cut.
     */
    public static void setPoint(Editable s, EditText et, int maxIntDigits, int maxDecimals) {
        int dot = s.toString().indexOf('.');
        if (dot >= 0 && s.length() - dot - 1 > maxDecimals) {
            s.delete(dot + 1 + maxDecimals, s.length());
        }
        dot = s.toString().indexOf('.');
        int intEnd = dot >= 0 ? dot : s.length();
        if (intEnd > maxIntDigits) {
            s.delete(maxIntDigits, intEnd);
        }
    }
}
