/*
 * Shows a time picker and reports the chosen time to the host activity. newInstance stores hour
 * and minute in the arguments bundle, and onCreate reads them into fields. onCreateDialog builds a
 * TimePickerDialog in the device's 12- or 24-hour format and remembers that format. onTimeSet then
 * forwards the time and the format flag to the activity that onAttach cast to TimeDialogListener.
 * onPause closes both the dialog and the fragment.
 */
package com.valnodor.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.valnodor.R;

public class HoraDialog extends DialogFragment implements TimePickerDialog.OnTimeSetListener{
	
	/**
	 * Bundle keys that newInstance writes and onCreate reads back.
	 */
	public static final String ARGS_HOURS = "hour";
	public static final String ARGS_MINUTE = "minute";
	
	private int hour;
	private int minute;
	private boolean formato_hora;
	private Dialog dialog;
	// Our Activity must implement this interface
	public interface TimeDialogListener{
		void onTimeDialogClick(DialogFragment fragment, int hour, int minute, boolean format24h);
	}
	
	private TimeDialogListener mTimeListener;
	
	/**
	 * Values go through the arguments bundle because it survives the framework recreating the
	 * fragment.
	 */
	public static HoraDialog newInstance(int hour, int minute) {
		HoraDialog frag = new HoraDialog();
	    Bundle args = new Bundle();
	    args.putInt(ARGS_HOURS, hour);
	    args.putInt(ARGS_MINUTE, minute);
	    frag.setArguments(args);
	    return frag;
	}
	
	@Override


	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    Bundle args = getArguments();
	    if (args != null) {
	        // With no arguments the picker opens at 00:00.
	        hour = args.getInt(ARGS_HOURS, 0);
	        minute = args.getInt(ARGS_MINUTE, 0);
	    } else {
	        hour = 0;
	        minute = 0;
	    }
	}
	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    
		// The system setting is read each time the dialog is built, and the flag is stored so that
		// onTimeSet reports the format the picker actually showed.
		boolean formato_android = DateFormat.is24HourFormat(getActivity());
		formato_hora = formato_android;
		
		// On Lollipop and later the picker takes the app's DatePicker style; older versions use
		// the default theme.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			dialog = new TimePickerDialog(getActivity(),R.style.DatePicker, this, hour, minute, formato_android);
		}else{
			dialog = new TimePickerDialog(getActivity(), this, hour, minute, formato_android);
		}
		return dialog;
	  }
	
	@Override
	public void onPause() {
		// The dialog is null if onCreateDialog never ran; dismiss() also removes the fragment.
		if(dialog != null){
			dialog.dismiss();
		}
		dismiss();
		super.onPause();
	}
	
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
		// hourOfDay is always 0 to 23 whatever the display format, for example 2 PM arrives as 14;
		// the flag tells the listener how the user saw it.
		mTimeListener.onTimeDialogClick(HoraDialog.this, hourOfDay, minuteOfHour, formato_hora);
	}

	


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When inflated into an activity, register the container activity as the listener
        try {
        	// The listener is taken from the Context, which must be the host activity implementing
        	// TimeDialogListener.
        	mTimeListener = (TimeDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement CoresDialogListener");
        }
    }
}
