/*
 * Lets the user pick one of nine notification sounds and plays a preview of each choice. soundId
 * comes from the arguments bundle, and onCreateDialog wires the nine radio buttons and two action
 * buttons to onClick, checks the current choice and starts its preview. Each sound tap moves the
 * check mark, updates soundId and replaces the preview player through alterarThread. The action
 * buttons hand soundId, the player and a save flag to the SoundDialogListener set in onAttach,
 * without dismissing the fragment themselves. onStop, onResume and onDetach stop, restart and
 * finally release the single MediaPlayer held in mPlayer.
 */
package com.valnodor.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valnodor.ValnoDorApplication;
import com.valnodor.R;

public class SomDialog extends  DialogFragment implements View.OnClickListener{
	/**
	 * Bundle key that newInstance writes and onCreate reads back.
	 */
	public static final String ARGS_SOUNDID = "soundId";
	
	// Use instance fields to hold constructor args
	private int soundId;
	
	/**
	 * The nine buttons are kept mutually exclusive by hand: uncheck clears the old choice and
	 * onClick checks the new one.
	 */
	private RadioButton sound1;
	private RadioButton sound2;
	private RadioButton sound3;
	private RadioButton sound4;
	private RadioButton sound5;
	private RadioButton sound6;
	private RadioButton sound7;
	private RadioButton sound8;
	private RadioButton sound9;
	/**
	 * The one preview player; alterarThread releases it before creating the next, so at most one
	 * preview exists at a time.
	 */
	private MediaPlayer mPlayer;
	/**
	 * Captured in onCreate because sound and playNotificationSound need a Context; the framework
	 * calls onCreate before onCreateDialog, so it is set before any preview plays.
	 */
	private FragmentActivity ctx;

	// Our Activity must implement this interface
	public interface SoundDialogListener {
		/**
		 * save is false for the negative button and true for the positive one; the player passed
		 * may still be playing.
		 */
		void onDialogSoundClick(DialogFragment fragment, int id, MediaPlayer mPlayer,
				boolean save);
	}

	private SoundDialogListener mListener;

	public static SomDialog newInstance(int soundId) {
		SomDialog frag = new SomDialog();
	    Bundle args = new Bundle();
	    args.putInt(ARGS_SOUNDID, soundId);
	    frag.setArguments(args);
	    return frag;
	}
	
		
	@Override
	public void onStart() {
		// Each time the dialog starts, a screen view is sent through the application's analytics
		// tracker.
		super.onStart();
		// Get tracker.
		Tracker t = ((ValnoDorApplication) getActivity().getApplication()).getTracker();
		// Set screen name.
		t.setScreenName("Tela Escolher SomDialog");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    Bundle args = getArguments();
	    if (args != null){
	        // The default 1 selects the system's default notification sound in sound().
	        soundId = args.getInt(ARGS_SOUNDID, 1);
	    } else {
	        soundId = 1;
	    }

		ctx = getActivity();
	}
	

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		    LayoutInflater inflater = ctx.getLayoutInflater();

		    View view = inflater.inflate(R.layout.dialog_som, null, false);
		    sound1 = view.findViewById(R.id.btnSom1);
	        sound2 = view.findViewById(R.id.btnSom2);
	        sound3 = view.findViewById(R.id.btnSom3);
	        sound4 = view.findViewById(R.id.btnSom4);
	        sound5 = view.findViewById(R.id.btnSom5);
	        sound6 = view.findViewById(R.id.btnSom6);
	        sound7 = view.findViewById(R.id.btnSom7);
	        sound8 = view.findViewById(R.id.btnSom8);
	        sound9 = view.findViewById(R.id.btnSom9);
	        Button btnNegative = view.findViewById(R.id.btnNegativeDialogSom);
	        Button btnPositive = view.findViewById(R.id.btnPositiveDialogSom);

	        // The preview starts only after the check marks and listeners are set, so the first
	        // sound heard matches the checked button.
	        currentChecked();
	        sound1.setOnClickListener(this);
	        sound2.setOnClickListener(this);
	        sound3.setOnClickListener(this);
	        sound4.setOnClickListener(this);
	        sound5.setOnClickListener(this);
	        sound6.setOnClickListener(this);
	        sound7.setOnClickListener(this);
	        sound8.setOnClickListener(this);
	        sound9.setOnClickListener(this);
	        btnNegative.setOnClickListener(this);
	        btnPositive.setOnClickListener(this);
	        
	        alterarThread();

			// The title is inflated against the dialog view only for layout params and is attached
			// as the custom title, not as a child.
			View cv = inflater.inflate(R.layout.dialog_title, (ViewGroup) view, false);
			((TextView) cv.findViewById(R.id.text)).setText(R.string.som_da_notificacao);
		    builder.setCustomTitle(cv);
		    builder.setView(view);
		// Create the AlertDialog object and return it
		return builder.create();
	}
	
	/**
	 * Any soundId outside 1 to 8, for example 0 or 12, checks the ninth button, which matches the
	 * sound that sound() plays for such values.
	 */
	public void currentChecked(){
		if(soundId == 1){
    		sound1.setChecked(true);
    	} else if(soundId  == 2){
    		sound2.setChecked(true);
    	} else if(soundId  == 3){
    		sound3.setChecked(true);
    	} else if(soundId  == 4){
    		sound4.setChecked(true);
    	} else if(soundId  == 5){
    		sound5.setChecked(true);
    	} else if(soundId  == 6){
    		sound6.setChecked(true);
    	} else if(soundId  == 7){
    		sound7.setChecked(true);
    	} else if(soundId  == 8){
    		sound8.setChecked(true);
    	} else {
    		sound9.setChecked(true);
    	}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnSom1:
				// uncheck reads soundId to find the old button, so it must run before soundId
				// changes. For example, with soundId 3, tapping the fifth button clears sound3,
				// checks sound5, sets soundId to 5 and plays ding_mister_two.
				uncheck();
				sound1.setChecked(true);				
				this.soundId = 1;
				alterarThread();
				break;
			case R.id.btnSom2:
				uncheck();
				sound2.setChecked(true);
				this.soundId = 2;
				alterarThread();
				break;
			case R.id.btnSom3:
				uncheck();
				sound3.setChecked(true);
				this.soundId = 3;
				alterarThread();
				break;
			case R.id.btnSom4:
				uncheck();
				sound4.setChecked(true);
				this.soundId = 4;
				alterarThread();
				break;
			case R.id.btnSom5:
				uncheck();
				sound5.setChecked(true);
				this.soundId = 5;
				alterarThread();
				break;
			case R.id.btnSom6:
				uncheck();
				sound6.setChecked(true);
				this.soundId = 6;
				alterarThread();
				break;
			case R.id.btnSom7:
				uncheck();
				sound7.setChecked(true);
				this.soundId = 7;
				alterarThread();
				break;
			case R.id.btnSom8:
				uncheck();
				sound8.setChecked(true);
				this.soundId = 8;
				alterarThread();
				break;
			case R.id.btnSom9:
				uncheck();
				sound9.setChecked(true);
				this.soundId = 9;
				alterarThread();
				break;
			case R.id.btnNegativeDialogSom:
				// The fragment and the player are handed to the listener, but mPlayer still refers
				// to the same player, so onDetach will stop and release it later.
				mListener.onDialogSoundClick(SomDialog.this, soundId, mPlayer, false);
				break;
			case R.id.btnPositiveDialogSom:
				mListener.onDialogSoundClick(SomDialog.this, soundId, mPlayer, true);
				break;
		}
	}
	
	public void alterarThread(){
		// A stopped player is released as well, so no native player is left behind when the next
		// one is created.
		if (mPlayer != null) { 
			if (mPlayer.isPlaying()){
				mPlayer.stop();
			}
			mPlayer.release();
        }
        playNotificationSound(soundId);
	}
	
	@Override
	public void onResume() {
		// The preview that onCreateDialog started keeps playing. One that onStop stopped is played
		// again by a new player, as alterarThread releases the stopped one.
		if ((mPlayer != null) && !(mPlayer.isPlaying()) ){
			alterarThread();
		}
		super.onResume();
	}
	@Override
	public void onStop() {
		// The player is only stopped, not released, so onResume can see it is not playing and
		// replace it through alterarThread.
		if((mPlayer != null) && (mPlayer.isPlaying()) ){
			mPlayer.stop();
		}
		super.onStop();
	}
	
	@Override
	public void onDetach() {
		if((mPlayer != null) && (mPlayer.isPlaying()) ){
			mPlayer.stop();
		}
		// The field is cleared after release so that no later lifecycle call touches the freed
		// player.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		super.onDetach();
	}
	
	public void uncheck(){
		// The same mapping as currentChecked: any value outside 1 to 8 clears the ninth button.
		if (soundId == 1) {
			sound1.setChecked(false);
		}else if (soundId == 2) {
			sound2.setChecked(false);
		}else if (soundId == 3) {
			sound3.setChecked(false);
		}else if (soundId == 4) {
			sound4.setChecked(false);
		}else if (soundId == 5) {
			sound5.setChecked(false);
		}else if (soundId == 6) {
			sound6.setChecked(false);
		}else if (soundId == 7) {
			sound7.setChecked(false);
		}else if (soundId == 8) {
			sound8.setChecked(false);
		}else{
			sound9.setChecked(false);
		}
	}
	
	public void playNotificationSound(int soundId) {
        // MediaPlayer.create returns null when the sound cannot be loaded. No preview plays then,
        // and mPlayer becomes null, so the lifecycle checks skip it.
        this.mPlayer = MediaPlayer.create(ctx, sound(soundId));

        if (mPlayer != null){
        	mPlayer.start();
		}
	}
	
	public Uri sound(int soundId){
		// 1 gives the system default notification sound, 2 to 8 give android.resource URIs built
		// from the package name and a raw resource ID, and anything else gives the last raw sound.
		if(soundId ==1){
			return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }else if(soundId ==2){
        	return Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.ding);
        }else if(soundId ==3){
        	return Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.ding_ding_ding);
        }else if(soundId ==4){
        	return Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.ding_mister);
        }else if(soundId ==5){
        	return Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.ding_mister_two);
        }else if(soundId ==6){
        	return Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.ding_towertv);
        }else if(soundId ==7){
        	return Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.someone_forgot_gatetv);
        }else if(soundId ==8){
        	return Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.tada);
        }else{
     	   	return Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.very_good_well_done);
        }
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // When inflated into an activity, register the container activity as the listener
        try {
        	mListener = (SoundDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement CoresDialogListener");
        }
    }
}
