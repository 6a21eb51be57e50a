/*
 * Shows and hides modal progress dialogs, each with a text, and identifies each one by an integer
 * id. Every dialog call is posted to MainActivity's handler rather than run by the caller. The
 * handler runs posted work in order, so a hide posted after its show runs after the dialog exists.
 * ShowSpinneredView creates the manager on first use.
 */
package com.lornevo.engine;

import android.app.ProgressDialog;
import android.util.Log;

import java.util.ArrayList;

public class SpinneredViewManager {
    class SpinneredView {
        private int id;
        /**
         * Assigned only when the posted show runnable runs, so it stays null until then.
         */
        private ProgressDialog progressDialog;

        SpinneredView(int id, String text) {
            this.id = id;

            class DialogRunnable implements Runnable {
                @Override
                public void run() {
                    // Shows the dialog with an empty title, an indeterminate flag of false and no
                    // cancel option, so the user cannot dismiss it.
                    progressDialog = ProgressDialog.show(MainActivity.instance, "", text, false);
                }
            }
            DialogRunnable runnable = new DialogRunnable();
            // The constructor returns right after posting, before the dialog is visible.
            MainActivity.instance.mHandler.post(runnable);
        }

        void Hide() {
            class DialogRunnable implements Runnable {
                @Override
                public void run() {
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
            DialogRunnable runnable = new DialogRunnable();
            MainActivity.instance.mHandler.post(runnable);
        }

        int GetId() {
            return this.id;
        }
    }

    private ArrayList<SpinneredView> mSpinneredViews;
    /**
     * Pre-incremented, so the first id is 1 and ids are not reused.
     */
    private int counter = 0;
    public static SpinneredViewManager instance = null;

    public SpinneredViewManager() {
        // Each construction replaces the static instance, so the most recent manager receives the
        // static calls.
        instance = this;
        mSpinneredViews = new ArrayList<SpinneredView>();
    }

    private int AddSpinneredView(String text) {
        counter++;
        SpinneredView spinneredView = new SpinneredView(counter, text);
        mSpinneredViews.add(spinneredView);

        return counter;
    }

    private void RemoveSpinneredView(int id) {
        // Walks backwards so removals keep the remaining indices valid. An unknown id removes
        // nothing.
        for (int i = (mSpinneredViews.size() - 1); i >= 0; i--) {
            if (id == mSpinneredViews.get(i).GetId()) {
                mSpinneredViews.get(i).Hide();
                mSpinneredViews.remove(i);
            }
        }
    }

    public static int ShowSpinneredView(String text) {
        Log.e("SpinneredViewManager", "ShowSpinneredView [" + text + "]");
        if (instance == null)
            instance = new SpinneredViewManager();

        return instance.AddSpinneredView(text);
    }

    public static void HideSpinneredView(int id) {
        Log.e("SpinneredViewManager", "HideSpinneredView");
        if (instance != null) {
            instance.RemoveSpinneredView(id);
        }
    }
}
