package jp.co.valraria.library.other;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.io.Serializable;

/**
 * The builder travels in the fragment arguments, so set() must be called before the dialog is
 * shown. A recreated activity does not show the dialog again.
 */
public class MyAlertDialogFragment extends DialogFragment {

	public static final String BUILDER = "builder";
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The builder holds the activity it was made for. Once that activity is recreated the
		// dialog is not shown again.
		if(savedInstanceState != null){
			setShowsDialog(false);
			dismiss();
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
	    // オブジェクトを取り出す
		Bundle args = getArguments();
		Builder builder;
		try{
			// Missing arguments or a wrong type end in the catch, and onCreateDialog then returns
			// null.
			builder = (Builder)args.getSerializable(BUILDER);
		}catch(Exception e){
			this.getActivity().fileList();
			return null;
		}
		
	    // AlertDialog を作成
	    return builder.create();
	}
	
	public void set(Builder builder){
		final Bundle args = new Bundle();
		args.putSerializable(BUILDER, builder);
		this.setArguments(args);
	}
	
	public static class Builder extends AlertDialog.Builder implements Serializable{
		
		private static final long serialVersionUID = 1L;

		public Builder(Context context) {
			super(context);
		}

	}
	
}
