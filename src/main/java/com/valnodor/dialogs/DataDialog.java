/*
 * Shows a date picker and reports the chosen date to the host activity. newInstance stores day,
 * month and year in the arguments bundle, and onCreate reads them back into fields. onCreateDialog
 * builds the platform DatePickerDialog from those fields, and onDateSet forwards the picked date
 * to the activity that onAttach cast to DateDialogListener. onAttach therefore has to run before
 * any date is set. onPause closes the dialog and the fragment, so the picker is not restored after
 * the host pauses.
 */
package com.valnodor.dialogs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.valnodor.R;

public class DataDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener{

	
	/**
	 * Bundle keys that newInstance writes and onCreate reads back.
	 */
	public static final String ARGS_DAY = "day";
	public static final String ARGS_MONTH = "month";
	public static final String ARGS_YEAR = "year";
	
	// Use instance fields to hold constructor args
	private int day;
	private int month;
	private int year;
	Dialog dialog;
	// Our Activity must implement this interface
	public interface DateDialogListener{
		void onDateDialogClick(DialogFragment fragment, int day, int month, int year);
	}
	
	private DateDialogListener mDateListener;
	
	/**
	 * The framework recreates fragments through the no-argument constructor, but the arguments
	 * bundle survives recreation, so the values travel through the bundle.
	 */
	public static DataDialog newInstance(int day, int month, int year) {
		DataDialog frag = new DataDialog();
	    Bundle args = new Bundle();
	    args.putInt(ARGS_DAY, day);
	    args.putInt(ARGS_MONTH, month);
	    args.putInt(ARGS_YEAR, year);
	    frag.setArguments(args);
	    return frag;
	}
	
	@Override


	public void onCreate(Bundle savedInstanceState) {
	   	super.onCreate(savedInstanceState);

	   	Bundle args = getArguments();
	    if (args != null) {
	        day = args.getInt(ARGS_DAY, 1);
	        // Month is zero-based, as DatePickerDialog expects, so 0 is January; with no arguments
	        // the picker opens on 1 January of year 1.
	        month = args.getInt(ARGS_MONTH, 0);
	        year = args.getInt(ARGS_YEAR, 1);
	    } else {
	        day = 1;
	        month = 0;
	        year = 1;
	    }
	}
	
	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// On Lollipop and later the picker takes the app's DatePicker style; older versions use
		// the default theme.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			dialog = new DatePickerDialog(getActivity(),R.style.DatePicker, this, year, month, day);
		}else{
			dialog = new DatePickerDialog(getActivity(), this, year, month, day);
		}
	
		return dialog;
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// The picker reports year, month, day, but the listener takes day, month, year, so the
		// order is swapped here; the month is still zero-based.
		mDateListener.onDateDialogClick(DataDialog.this, day, month, year);
	}
	

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // When inflated into an activity, register the container activity as the listener
        try {
        	mDateListener = (DateDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement CoresDialogListener");
        }
    }
    
    @Override
	public void onPause() {
    	// The dialog is null when onCreateDialog has not run yet, hence the check; dismiss() also
    	// removes the fragment itself.
    	if(dialog != null ){
			dialog.dismiss();
    	}
    	dismiss();
    	super.onPause();
	}
}
