/*
 * Shows a single-choice list dialog on behalf of native code and reports the outcome through
 * native callbacks: OK sends the last chosen index, while the cancel button or cancelling the
 * dialog sends a cancel event. State lives in static fields, so one dialog at a time is tracked.
 */
package com.lornevo.engine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;

public class SingleChoiceDialog {
	static Dialog mSingleChoiceDialog = null;
	static int mSelectedItem = 1;
	static String LOG_TAG = "SingleChoiceDialog";
	
	static native void onSingleChoiceDialogOk(int which);
	static native void onSingleChoiceDialogCanceled();
	static native void onSingleChoiceDialogError();
	
	public static void Show( final String title, final String ok, final String cancel, final String[] items, final int def ) {
		
		// Set on the caller's thread before posting, so OK without tapping any item reports def;
		// e.g. def 2, tap item 0, then OK reports 0.
		mSelectedItem = def;
		
		// The dialog is built and shown inside a runnable posted to the activity's handler, so
		// Show returns before it appears.
		MainActivity.getInstance().getHandler().post(new Runnable() {
		
		  @Override
		  public void run() {
			  
			  AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
			  
			  builder
				  .setTitle(title)
				  .setSingleChoiceItems(items, def, new DialogInterface.OnClickListener() {
					 @Override
					  public void onClick(DialogInterface dialog, int which ) {
						  Log.d( LOG_TAG, "SingleChoiceItems onClick which = " + which );
						  mSelectedItem = which;
					}
				  })				
			      .setPositiveButton(ok, new DialogInterface.OnClickListener() {
			         public void onClick(DialogInterface dialog, int id) {
			        	  Log.d( LOG_TAG, "PositiveButton onClick id = " + id );
			        	  // Hide dismisses rather than cancels, so the cancel listener below does
			        	  // not also fire.
			        	  Hide();
			        	  onSingleChoiceDialogOk( mSelectedItem );
			              
			         }
			      })
			      .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			         public void onClick(DialogInterface dialog, int id) {
			        	  Log.d( LOG_TAG, "NegativeButton onClick id = " + id );
			        	  Hide();
			        	  onSingleChoiceDialogCanceled();
			         }
			      })
			      .setOnCancelListener( new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							Log.d( LOG_TAG, "CancelListener onCancel" );
							onSingleChoiceDialogCanceled();
						}
					});
		      mSingleChoiceDialog = builder.create();
		      mSingleChoiceDialog.show();
		  }
		});

	}
	
	public static void Hide() {
		if( mSingleChoiceDialog != null ) {
			mSingleChoiceDialog.dismiss();
		}
	}
	
}
