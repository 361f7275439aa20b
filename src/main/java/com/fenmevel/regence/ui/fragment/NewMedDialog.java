/*
 * Medicine prompt fragment that inflates a dialog layout with yes and no options, a medicine name
 * and an image, and passes its dismissal on to a listener supplied by the caller.
 */
package com.fenmevel.regence.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmevel.regence.R;
import com.fenmevel.regence.listeners.FragmentDissmissListener;
import com.fenmevel.regence.widget.CircularImageView;

public class NewMedDialog extends Fragment implements View.OnClickListener,
		FragmentDissmissListener {

	private TextView mYes, mNo, mMedName;
	private FragmentDissmissListener dismissListener;
	private CircularImageView mMedImage;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater
				.inflate(R.layout.d_medicine_dialog, container, false);
		init(view);
		return view;
	}

	private void init(View view) {
		mYes = (TextView) view.findViewById(R.id.yes_tv);
		mNo = (TextView) view.findViewById(R.id.no_tv);
		mMedName = (TextView) view.findViewById(R.id.onbor_add_med_tag_tv);
		mMedImage = (CircularImageView) view.findViewById(R.id.med_image);
		// Only the yes and no views receive clicks; the name and image views are only looked up.
		mYes.setOnClickListener(this);
		mNo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		}

	}

	@Override
	public void onDismissFragment() {
		// setDismissListener must be called before this runs, since the call goes straight to the
		// stored listener.
		dismissListener.onDismissFragment();

	}

	@Override
	public void setDismissListener(
			FragmentDissmissListener fragmentDissmissListener) {
		
		this.dismissListener=fragmentDissmissListener;
	}
}
