package com.fenrefen.metzingen.metzingenoutlets.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.activity.AppActivity;

/**
 * Dialog showing the rotate_screen layout in Roboto Light, with a do-not-show checkbox and a close
 * button.
 */
public class InstructionDialogFragment extends DialogFragment 
{
	
	/**
	 * Static, so it is shared by all instances.
	 */
	private static AppActivity activity;

	/**
	 * Keeps the activity and creates a new dialog.
	 * @param activity 
	 */
	static InstructionDialogFragment newInstance(AppActivity activity) 
	{   
		InstructionDialogFragment f = new InstructionDialogFragment();
		
		InstructionDialogFragment.activity = activity;

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// its own activity: the static one is not set when the system makes the dialog anew
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(),  "fonts/Roboto-Light.ttf");

		View v = inflater.inflate(R.layout.rotate_screen, container, false);
		// Non-null only when the fragment is shown as a dialog, as in showInstructionDialog.
		Dialog dialog = this.getDialog();		
		
		dialog.setTitle(R.string.ar_instruction_title);
		
		TextView titleTv = (TextView)dialog.findViewById(android.R.id.title);
		titleTv.setTypeface(font);

		CheckBox stop = (CheckBox)v.findViewById(R.id.doNotShowCheckBox);
		stop.setTypeface(font);
		stop.setOnCheckedChangeListener(new InstructionCheckedListener(this));
		
		Button dialogButton = (Button) v.findViewById(R.id.dialogCloseButton);
		dialogButton.setTypeface(font);
		dialogButton.setOnClickListener(new DialogCloseListener(this));

		// colour the platform's title divider, where there is one
		int dividerId = this.getResources().getIdentifier("titleDivider", "id", "android");
		// getIdentifier gives 0 when the platform has no such id, and then no view is found.
		View divider = (View)dialog.findViewById(dividerId);
		if(divider != null)
			divider.setBackgroundColor(this.getResources().getColor(R.color.fav_orange));

		return v;
	}
}
