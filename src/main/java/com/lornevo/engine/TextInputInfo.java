/*
 * Applies input rules to an EditText, which must be assigned to mEditText before any callback
 * runs. beforeTextChanged saves the current text. onTextChanged then restores that copy when an
 * edit goes over the maximum length, deletes below the minimum, or adds non-ASCII characters.
 * Pressing Done or Enter hides the keyboard only when the length is within bounds.
 */
package com.lornevo.engine;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public class TextInputInfo implements TextWatcher, TextView.OnEditorActionListener {
    public String mText;
    public int mId;
    public String mFontName;
    public int mFontSize;
    /**
     * Both limits apply only when greater than 0, so the default -1, or 0, disables them.
     */
    public int mMaxLength = -1;
    public int mMinLength = -1;
    public EditText mEditText;
    public int mX, mY, mWidth, mHeight;
    private String mCurrentWord;
    public float mColorAlpha = 1.0f, mColorRed = 0.f, mColorGreen = 0.f, mColorBlue = 0.f;
    public boolean mIsRequestFocus = false, mIsInFocus = false;
    public int mTextAlignment;
    public String mPlaceholder;

    /**
     * canEncode is true only when every character maps into US-ASCII.
     */
    static CharsetEncoder asciiEncoder = Charset.forName("US-ASCII").newEncoder();

    public static boolean isPureAscii(String v) {
        return asciiEncoder.canEncode(v);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // The snapshot taken before each edit is what onTextChanged restores.
        mCurrentWord = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // With a maximum of 5, typing f after abcde gives length 6. The saved abcde is not longer
        // than 5, so it is restored and the cursor goes to 5.
        if (mMaxLength > 0 && s.length() > mMaxLength) {
            String s2 = mCurrentWord;
            if (mCurrentWord.length() > mMaxLength)
                s2 = mCurrentWord.subSequence(0, mMaxLength).toString();
            mEditText.setText(s2);
            mEditText.setSelection(start);
        } else if (mMinLength > 0 && s.length() < mMinLength) {
            // The text is restored only when the edit shortened it, so text already below the
            // minimum can still grow. With a minimum of 3, deleting c from abc restores abc.
            if (mCurrentWord.length() > s.length()) {
                mEditText.setText(mCurrentWord);
                mEditText.setSelection(start);
            }
        }

        // Reject non-ASCII input by restoring the previous text
        if (!isPureAscii(s.toString())) {
            mEditText.setText(mCurrentWord);
            mEditText.setSelection(start);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId,
                                  KeyEvent event) {
        Log.e("JAVA", "onEditorAction [" + actionId + "]");

        // IME_NULL is the action id delivered for the Enter key, and IME_ACTION_DONE for the Done
        // button.
        if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
            boolean isInputInfoTextValid = true;
            if (mMaxLength > 0 && mEditText.getText().length() > mMaxLength)
                isInputInfoTextValid = false;
            if (mMinLength > 0 && mEditText.getText().length() < mMinLength)
                isInputInfoTextValid = false;

            // When the length is out of bounds, focus and the keyboard stay as they are.
            if (isInputInfoTextValid) {
                mIsInFocus = false;
                MainActivity.instance.HideKeyboard();
            }
        }
        // Returning true consumes every editor action, including those not handled above.
        return true;
    }
}
