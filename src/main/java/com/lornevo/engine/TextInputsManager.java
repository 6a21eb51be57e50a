/*
 * Queues requests to create and delete text inputs and applies them in Update, keeping each
 * input's settings in a TextInputInfo record keyed by an integer id. CreateInput only records a
 * pending entry and returns its id. Update then asks MainActivity to build the view and moves the
 * returned record into the static mTextInfos list, after which it carries out deletions queued by
 * DeleteInput. Setters search both the pending and the live list, so a value set before Update is
 * stored on the pending record, and one set afterwards also reaches the live view. The static
 * S-prefixed methods forward to the manager returned by MainActivity.GetTextInputsManager().
 */
package com.lornevo.engine;

import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;

public class TextInputsManager {
    /**
     * Live inputs that already have a view. The list is static, so every manager instance shares
     * it and it outlives any single manager.
     */
    public static ArrayList<TextInputInfo> mTextInfos = new ArrayList<TextInputInfo>();
    /**
     * Inputs created since the last Update that have no view yet; their settings are held here
     * until Update hands them to the activity.
     */
    private ArrayList<TextInputInfo> mWaitInputs;
    /**
     * Ids of live inputs whose views Update must destroy. Pending ids never land here, because
     * DeleteInput drops those directly.
     */
    private ArrayList<Integer> mWaitDeleteInputs;

    private MainActivity game;
    /**
     * Next id to hand out. Ids start at 0 and rise by one per CreateInput, so they are unique
     * within one manager.
     */
    private int counter = 0;

    public TextInputsManager(MainActivity m)
    {
        game = m;
        mWaitInputs = new ArrayList<TextInputInfo>();
        mWaitDeleteInputs = new ArrayList<Integer>();
    }

    /**
     * Nothing queued by CreateInput or DeleteInput takes effect until this runs. Creations are
     * applied first, then deletions.
     */
    public void Update()
    {
        //Дополнение инпутов
        if (mWaitInputs.size() > 0)
        {
            for(int i = 0; i < mWaitInputs.size(); i++)
            {
                // The activity builds the view and returns the record to keep; that returned
                // record, not the queued one, is what later setters find.
                mTextInfos.add(game.AddTextInput(mWaitInputs.get(i)));
            }
            mWaitInputs.clear();
        }

        //Удаление инпутов
        if (mWaitDeleteInputs.size() > 0)
        {
            for(int i = 0; i < mWaitDeleteInputs.size(); i++)
            {
                int removeId = mWaitDeleteInputs.get(i);
                // Walks backwards so that removing index j leaves the indices still to be checked
                // unchanged; every record carrying the id is removed.
                for(int j = mTextInfos.size() - 1; j >= 0; j--)
                {
                    if (mTextInfos.get(j).mId == removeId)
                    {
                        // The view goes back to the activity before the record leaves the list,
                        // while its mEditText is still reachable.
                        game.DestroyTextInput(mTextInfos.get(j).mEditText);
                        mTextInfos.remove(j);
                    }
                }
            }
            mWaitDeleteInputs.clear();
        }
    }

    public int CreateInput(int x, int y, int width, int height, int fontSize, float colorAlpha, int align, String placeholder, String fontName)
    {
        Log.e("JAVA", "CreateInput");
        TextInputInfo info = new TextInputInfo();

        // Post-increment, so the first input gets id 0, the next 1, and so on.
        info.mId = counter++;
        info.mX = x;
        info.mY = y;
        info.mWidth = width;
        info.mHeight = height;
        info.mFontSize = fontSize;
        info.mColorAlpha = colorAlpha;
        info.mTextAlignment = align;
        info.mPlaceholder = placeholder;
        info.mFontName = fontName;

        // Only queued here, so the view appears on the next Update; the returned id already works
        // with the setters.
        mWaitInputs.add(info);

        return info.mId;
    }

    public void DeleteInput(int inputId)
    {
        Log.e("JAVA", "DeleteInput");

        // A pending id is simply dropped from the queue, so no view is ever built for it.
        // Otherwise the id is queued for Update to destroy the live view.
        boolean find = false;
        for(int i = 0; i < mWaitInputs.size(); i++)
        {
            if (mWaitInputs.get(i).mId == inputId)
            {
                mWaitInputs.remove(i);
                find = true;
            }
        }

        if (!find) mWaitDeleteInputs.add(inputId);
    }

    public void SetString(int inputId, String text)
    {
        // Pending inputs only store the text in mText; live ones also have it set on their view.
        for(int i = 0; i < mWaitInputs.size(); i++)
        {
            if (mWaitInputs.get(i).mId == inputId)
            {
                mWaitInputs.get(i).mText = text;
            }
        }

        for(int i = 0; i < mTextInfos.size(); i++)
        {
            if (mTextInfos.get(i).mId == inputId)
            {
                mTextInfos.get(i).mEditText.setText(text);
            }
        }
    }

    /**
     * Returns the stored mText for a pending input and the view's current contents for a live one;
     * an unknown id yields the empty string.
     */
    public String GetString(int inputId)
    {
        for(int i = 0; i < mWaitInputs.size(); i++)
        {
            if (mWaitInputs.get(i).mId == inputId)
            {
                return mWaitInputs.get(i).mText;
            }
        }

        for(int i = 0; i < mTextInfos.size(); i++)
        {
            if (mTextInfos.get(i).mId == inputId)
            {
                return mTextInfos.get(i).mEditText.getText().toString();
            }
        }
        return "";
    }

    /**
     * Only the record's field changes here, with no call on the view, unlike SetString and
     * SetTextColor; SetMinLength works the same way.
     */
    public void SetMaxLength(int inputId, int maxLength)
    {
        for(int i = 0; i < mWaitInputs.size(); i++)
        {
            if (mWaitInputs.get(i).mId == inputId)
            {
                mWaitInputs.get(i).mMaxLength = maxLength;
            }
        }
        for(int i = 0; i < mTextInfos.size(); i++)
        {
            if (mTextInfos.get(i).mId == inputId)
            {
                mTextInfos.get(i).mMaxLength = maxLength;
            }
        }
    }

    public void SetMinLength(int inputId, int minLength)
    {
        for(int i = 0; i < mWaitInputs.size(); i++)
        {
            if (mWaitInputs.get(i).mId == inputId)
            {
                mWaitInputs.get(i).mMinLength = minLength;
            }
        }
        for(int i = 0; i < mTextInfos.size(); i++)
        {
            if (mTextInfos.get(i).mId == inputId)
            {
                mTextInfos.get(i).mMinLength = minLength;
            }
        }
    }

    public void SetTextColor(int inputId, float red, float green, float blue, float alpha)
    {
        for(int i = 0; i < mWaitInputs.size(); i++)
        {
            if (mWaitInputs.get(i).mId == inputId)
            {
                mWaitInputs.get(i).mColorAlpha = alpha;
                mWaitInputs.get(i).mColorRed = red;
                mWaitInputs.get(i).mColorGreen = green;
                mWaitInputs.get(i).mColorBlue = blue;
            }
        }
        for(int i = 0; i < mTextInfos.size(); i++)
        {
            if (mTextInfos.get(i).mId == inputId)
            {
                mTextInfos.get(i).mColorAlpha = alpha;
                mTextInfos.get(i).mColorRed = red;
                mTextInfos.get(i).mColorGreen = green;
                mTextInfos.get(i).mColorBlue = blue;

                TextInputInfo info = mTextInfos.get(i);
                // Components are expected in 0..1 and scaled to 0..255. For example, alpha 1.0,
                // red 0.5, green 0 and blue 1.0 give argb(255, 127, 0, 255), since the int cast
                // truncates 127.5.
                mTextInfos.get(i).mEditText.setTextColor(Color.argb((int)(info.mColorAlpha * 255), (int)(info.mColorRed * 255), (int)(info.mColorGreen * 255), (int)(info.mColorBlue * 255)));
            }
        }
    }

    public void SetPosition(int inputId, float x, float y)
    {
        for(int i = 0; i < mWaitInputs.size(); i++)
        {
            if (mWaitInputs.get(i).mId == inputId)
            {
                // Coordinates are truncated toward zero, so 12.9 becomes 12.
                mWaitInputs.get(i).mX = (int)x;
                mWaitInputs.get(i).mY = (int)y;
            }
        }
        for(int i = 0; i < mTextInfos.size(); i++)
        {
            if (mTextInfos.get(i).mId == inputId)
            {
                mTextInfos.get(i).mX = (int)x;
                mTextInfos.get(i).mY = (int)y;

                // Only live inputs are moved on screen; a pending record just keeps the new
                // coordinates.
                game.MoveTextInput(mTextInfos.get(i).mEditText, mTextInfos.get(i).mX, mTextInfos.get(i).mY);
            }
        }
    }

    public void SetFocus(int inputId)
    {
        for(int i = 0; i < mWaitInputs.size(); i++)
        {
            if (mWaitInputs.get(i).mId == inputId)
            {
                // A pending input has no view to focus yet, so the request is recorded in
                // mIsRequestFocus, which isKeyboardVisible counts as visible.
                mWaitInputs.get(i).mIsRequestFocus = true;
                mWaitInputs.get(i).mIsInFocus = true;
            }
        }
        for(int i = 0; i < mTextInfos.size(); i++)
        {
            if (mTextInfos.get(i).mId == inputId)
            {
                mTextInfos.get(i).mIsInFocus = true;
                game.RequestFocusForTextInput(mTextInfos.get(i).mEditText);
            }
        }
    }

    /**
     * True when any pending input has a focus request or any live input is flagged in focus;
     * nothing in this class sets mIsInFocus back to false.
     */
    public boolean isKeyboardVisible(){
        for(int i = 0; i < mWaitInputs.size(); i++)
        {
            if (mWaitInputs.get(i).mIsRequestFocus) return true;
        }

        for(int i = 0; i < mTextInfos.size(); i++)
        {
            if (mTextInfos.get(i).mIsInFocus) return true;
        }

        return false;
    }

    /**
     * Destroys every live view but keeps the records in mTextInfos, copying the typed text into
     * mText and clearing mEditText, so that onApplicationResume can rebuild views from the same
     * records.
     */
    public void onApplicationPause()
    {
        Log.e("JAVA", "TextInputsManager.onApplicationPause");
        for(int i = 0; i < mTextInfos.size(); i++) {
            Log.e("JAVA", "game.DestroyTextInput");
            game.DestroyTextInput(mTextInfos.get(i).mEditText);
            mTextInfos.get(i).mText = mTextInfos.get(i).mEditText.getText().toString();
            mTextInfos.get(i).mEditText = null;
        }
    }

    public void onApplicationResume()
    {
        Log.e("JAVA", "TextInputsManager.onApplicationResume");
        for(int i = 0; i < mTextInfos.size(); i++) {
            Log.e("JAVA", "game.AddTextInput");
            // Each kept record, with its saved mText, is passed back to the activity to get a new
            // view.
            game.AddTextInput(mTextInfos.get(i));
        }
    }

    //--------STATIC----------
    public static int SCreateInput(int x, int y, int width, int height, int fontSize, float colorAlpha, int align, String placeholder, String fontName){
        // These static entry points take no manager reference and route each call to the
        // activity's current manager.
        return MainActivity.GetTextInputsManager().CreateInput(x, y, width, height, fontSize, colorAlpha, align, placeholder, fontName);
    }

    public static void SDeleteInput(int id){
        MainActivity.GetTextInputsManager().DeleteInput(id);
        // The keyboard is hidden at once, even though the view itself is removed only on the next
        // Update.
        MainActivity.instance.HideKeyboard();
    }

    public static void SSetString(int id, String text){
        MainActivity.GetTextInputsManager().SetString(id, text);
    }

    public static void SSetMaxLength(int id, int max){
        MainActivity.GetTextInputsManager().SetMaxLength(id, max);
    }

    public static void SSetMinLength(int id, int min){
        MainActivity.GetTextInputsManager().SetMinLength(id, min);
    }

    public static String SGetString(int id){
        return MainActivity.GetTextInputsManager().GetString(id);
    }

    public static void SSetTextColor(int id, float r, float g, float b, float a){
        MainActivity.GetTextInputsManager().SetTextColor(id, r, g, b, a);
    }

    public static void SSetPosition(int id, float x, float y){
        MainActivity.GetTextInputsManager().SetPosition(id, x, y);
    }

    public static void SSetFocus(int id){
        MainActivity.GetTextInputsManager().SetFocus(id);
    }

    public static boolean SIsKeyboardVisible(){
        return MainActivity.GetTextInputsManager().isKeyboardVisible();
    }

}
