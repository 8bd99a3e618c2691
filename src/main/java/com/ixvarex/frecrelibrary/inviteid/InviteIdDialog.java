/*
 * Builds each dialog of the invite-id flow in code with AlertDialog.Builder on the given Activity.
 * Entry input, entry success and entry failure pass the same finishRunnable along, so the caller
 * resumes only when the user closes the last dialog in that chain. Retry buttons call back into
 * IxvaRexInviteIdFace, which reopens the input or reruns registration. Messages are read from what
 * InviteIdIo stored after a server call, so these dialogs must follow InviteIdManager's writes.
 * Most dialogs swallow the back and search keys, leaving their buttons as the way out.
 */
package com.ixvarex.frecrelibrary.inviteid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvarex.frecrelibrary.R;
import com.ixvarex.frecrelibrary.debug.LogUtil;

class InviteIdDialog {
	static void showAlreadyEntried(Activity ac){
		Builder builder = new Builder(ac);
		builder.setMessage(R.string.failed_alreadyinvited);
		// The close button has no action of its own; pressing any dialog button dismisses the
		// dialog.
		builder.setPositiveButton("close", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog =builder.create();
		// Returning true consumes back and search, so the dialog cannot be cancelled by key. Every
		// other key returns false and gets normal handling.
		dialog.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(android.view.KeyEvent.KEYCODE_SEARCH == keyCode) return true;
				if(android.view.KeyEvent.KEYCODE_BACK == keyCode) return true;
				return false;
			}
		});
		dialog.show();
	}
	/**
	 * OK does not run finishRunnable here. It travels through sendEntry and runs when the user
	 * closes the success or failure dialog that follows. Close runs it directly.
	 */
	static void showEntry(final Activity ac,final Runnable finishRunnable){
		Builder builder = new Builder(ac);
		builder.setMessage(R.string.dialogmessage_entry_invitedId);
		LinearLayout rootLayout     =new LinearLayout(ac);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER);
		final EditText editText=new EditText(ac);
		editText.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		// The number input class limits typing to digits, but the text is not checked further, so
		// an empty field is still sent as an empty string.
		editText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_NORMAL);
		rootLayout.addView(editText);
		Button ixvaRexGoogleButton=new Button(ac);
		ixvaRexGoogleButton.setText(R.string.frecrelibrary_searchbygoogleplay);
		ixvaRexGoogleButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1f));
		ixvaRexGoogleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If no installed app handles market: URIs, nothing opens.
				Uri uri = Uri.parse("market://details?id="+ac.getPackageName());  
				Intent it = new Intent(Intent.ACTION_VIEW, uri);  
				try {
					// This button sits in the custom view, not among the dialog buttons, so
					// pressing it leaves the entry dialog open. The URI points at this app's own
					// package page.
					ac.startActivity(it);
				} catch (ActivityNotFoundException e) {
					LogUtil.showException(e);
				}
			}
		});
		rootLayout.addView(ixvaRexGoogleButton);
		builder.setView(rootLayout);
		builder.setPositiveButton("OK",new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// sendEntry returns before the server answers. Its result later opens
				// showEntrySuccess or showEntryFail with the same finishRunnable.
				IxvaRexInviteIdFace.sendEntry(ac, editText.getText().toString(),finishRunnable);
				InputMethodManager inputMethodManager = (InputMethodManager) ac.getSystemService(Activity.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard the EditText opened, using that view's window token, so
				// it does not stay up after the dialog closes.
				inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				
			}
		});
		builder.setNegativeButton("close",new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				InputMethodManager inputMethodManager = (InputMethodManager) ac.getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				// Close writes no entered id, so isEntried stays false and the next showEntry call
				// asks again.
				if(finishRunnable!=null)finishRunnable.run();
			}
		});
		AlertDialog dialog=builder.create();
		dialog.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(android.view.KeyEvent.KEYCODE_SEARCH == keyCode) return true;
				if(android.view.KeyEvent.KEYCODE_BACK == keyCode) return true;
				return false;
			}
		});
		dialog.show();
		
	}
	static void showRegisterSuccess(final Activity ac){
		String invitedInfo = InviteIdIo.getRegisterMessage(ac);
		// Without a stored register message the method leaves after a trace and shows no dialog,
		// even if an id is stored.
		if(invitedInfo==null){
			LogUtil.trace();
			return;
		}
		final String inviteId = InviteIdIo.getRegisterId(ac);
		Builder builder = new Builder(ac);
		builder.setMessage(invitedInfo);
		LinearLayout rootLayout =new LinearLayout(ac);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		TextView inviteIdTextView =new TextView(ac);
		inviteIdTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		// If no id is stored, string concatenation makes the label read ID:null.
		inviteIdTextView.setText("ID:"+inviteId);
		inviteIdTextView.setTextColor(Color.RED);
		inviteIdTextView.setTextSize(30);
		
		Button button =new Button(ac);
		button.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		button.setText(R.string.frecrelibrary_copy);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 ClipboardManager clipboard = (ClipboardManager)
				 ac.getSystemService(Context.CLIPBOARD_SERVICE); 
				 // Uses the older android.text.ClipboardManager, which takes plain text through
				 // setText. The copied value is the bare id, without the ID: prefix shown on the
				 // label.
				 clipboard.setText(inviteId);
			     Toast.makeText(ac, "copied",Toast.LENGTH_SHORT).show();
			}
		});
		rootLayout.addView(inviteIdTextView);
		rootLayout.addView(button);
		builder.setView(rootLayout);
		// This dialog has no key listener, so back dismisses it. The positive button opens this
		// app's store page and also closes the dialog.
		builder.setPositiveButton(R.string.frecrelibrary_google,new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse("market://details?id="+ac.getPackageName());  
				Intent it = new Intent(Intent.ACTION_VIEW, uri);  
				try {
					ac.startActivity(it);
				} catch (ActivityNotFoundException e) {
					LogUtil.showException(e);
				}
			}
		});
		
		builder.create().show();
	}
	static void showRegisterFail(final Activity ac) {
		Builder builder = new Builder(ac);
		builder.setMessage(R.string.failed_invitedInfo);
		builder.setPositiveButton("close", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setNegativeButton("retry", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Retry reruns the whole registration task. A failure stores no register id, so
				// the server is contacted again rather than skipped.
				IxvaRexInviteIdFace.showRegister(ac);
			}
		});
		AlertDialog dialog =builder.create();
		dialog.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(android.view.KeyEvent.KEYCODE_SEARCH == keyCode) return true;
				if(android.view.KeyEvent.KEYCODE_BACK == keyCode) return true;
				return false;
			}
		});
		dialog.show();
	}
	
	static void showEntrySuccess(final Activity ac,final Runnable finishRunnable) {
		String entriedMessage=InviteIdIo.getEntriedMessage(ac);
		// If no entry message can be read, the method returns after a trace without showing
		// anything and without running finishRunnable.
		if(entriedMessage==null){
			LogUtil.trace();
			return;
		}
		Builder builder = new Builder(ac);
		builder.setMessage(entriedMessage);
		builder.setPositiveButton("close", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(finishRunnable!=null)finishRunnable.run();
			}
		});
		AlertDialog dialog=builder.create();
		dialog.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(android.view.KeyEvent.KEYCODE_SEARCH == keyCode) return true;
				if(android.view.KeyEvent.KEYCODE_BACK == keyCode) return true;
				return false;
			}
		});
		dialog.show();
	}
	static void showEntryFail(final Activity ac,final Runnable finishRunnable) {
		Builder builder = new Builder(ac);
		// A server rejection stores its message before this dialog opens, so that text is shown. A
		// network or parse failure stores nothing new, leaving any earlier message, or
		// failed_entryinvited if none was ever stored.
		String entriedMessage = InviteIdIo.getEntriedMessage(ac);
		if(entriedMessage==null){
			LogUtil.trace();
			builder.setMessage(R.string.failed_entryinvited);
			
		}else {
			LogUtil.trace();
			builder.setMessage(entriedMessage);
		}
		
		builder.setPositiveButton("close", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stores an empty entered id. isEntried tests only for null, so once this reads
				// back as an empty string, showEntry skips the input dialog and runs
				// finishRunnable at once.
				InviteIdIo.setEntriedId(ac, "");
				if(finishRunnable!=null)finishRunnable.run();
			}
		});
		builder.setNegativeButton("retry", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Goes through IxvaRexInviteIdFace.showEntry, which checks isEntried first and
				// otherwise reopens the input dialog with the same finishRunnable.
				IxvaRexInviteIdFace.showEntry(ac,finishRunnable);
			}
		});
		AlertDialog dialog=builder.create();
		dialog.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(android.view.KeyEvent.KEYCODE_SEARCH == keyCode) return true;
				if(android.view.KeyEvent.KEYCODE_BACK == keyCode) return true;
				return false;
			}
		});
		dialog.show();
	}

}
