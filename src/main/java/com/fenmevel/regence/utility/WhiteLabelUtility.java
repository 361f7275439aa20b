/*
 * Tints drawables with the white-label colour string from AppPrefs and attaches them to views.
 * Each method loads a layer-list resource, finds a GradientDrawable layer by id, sets its fill
 * with Color.parseColor and installs the result as a view background or a compound button's
 * indicator. The radio and checkbox methods put a checked and an unchecked layer into a
 * StateListDrawable, so the widget switches between them by itself. The health-assessment method
 * instead picks one layer from a flag.
 */
package com.fenmevel.regence.utility;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.fenmevel.regence.R;
import com.fenmevel.regence.model.AppPrefs;

public class WhiteLabelUtility {

	private WhiteLabelUtility() {
	}

	/**
	 * This function will be called where-ever action button is present in the app for changing its background color as selected by white-label user. 
	 * @param ctx
	 * @param prefs
	 * @param actionButton
	 */
	public static void changeButtonTheame(Context ctx, AppPrefs prefs, View actionButton) {
		// The cast requires wl_btn_bg to be a layer-list. The layer found next by wl_btn_bg_shape
		// must be a GradientDrawable for setColor to apply.
		LayerDrawable drawFilter = (LayerDrawable) ctx.getResources().getDrawable(R.drawable.wl_btn_bg);
		@SuppressWarnings("deprecation")
		GradientDrawable shape = (GradientDrawable) drawFilter.findDrawableByLayerId(R.id.wl_btn_bg_shape);
		String parserColor = prefs.getWLButtonColor();

		// A stored colour string wins, and without one the hard-coded fallback is used.
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
		// an unknown colour name or a hex value of the wrong length.
		if (parserColor != null) {
			shape.setColor(Color.parseColor(parserColor));
		}
		else {
			shape.setColor(Color.parseColor("#00cca8"));
		}
		
		actionButton.setBackground(drawFilter);
	}

	/**
	 * Same tinting as changeButtonTheame, but on update_all_medication_selector, which must
	 * likewise be a layer-list holding a layer with id wl_btn_bg_shape.
	 */
	public static void changeMedSlotTheame(Context ctx, AppPrefs prefs, View actionButton) {

		LayerDrawable drawFilter = (LayerDrawable) ctx.getResources().getDrawable(R.drawable.update_all_medication_selector);
		@SuppressWarnings("deprecation")
		GradientDrawable shape = (GradientDrawable) drawFilter.findDrawableByLayerId(R.id.wl_btn_bg_shape);
		String parserColor = prefs.getWLButtonColor();

		if (parserColor != null) {
			shape.setColor(Color.parseColor(parserColor));
		}
		else {
			shape.setColor(Color.parseColor("#00cca8"));
		}
		
		actionButton.setBackground(drawFilter);
	}
	
	public static void changeRadioButtonTheame(Context ctx, AppPrefs prefs, RadioButton btn) {
		
		// Checked maps to the selected layer. The negated state_checked (a minus sign means the
		// state must be absent) maps to the unselected one. Both layers are filled with the same
		// preference colour.
		StateListDrawable states = new StateListDrawable();

		//Selected
		LayerDrawable selectedOptionFilter = (LayerDrawable) ctx.getResources().getDrawable(R.drawable.wl_radiobtn_selected_bg);
		@SuppressWarnings("deprecation")
		GradientDrawable shape = (GradientDrawable) selectedOptionFilter.findDrawableByLayerId(R.id.wl_radiobtn_sel_bg_shape);
		// There is no fallback here, so the preference must hold a parseable colour string.
		shape.setColor(Color.parseColor(prefs.getWLButtonColor()));
		states.addState(new int[] {android.R.attr.state_checked}, selectedOptionFilter);
		

		//UnSelected
		LayerDrawable unSelectedOptionFilter = (LayerDrawable) ctx.getResources().getDrawable(R.drawable.wl_radiobtn_unselected_bg);	
		@SuppressWarnings("deprecation")
		GradientDrawable unSelectedShape = (GradientDrawable) unSelectedOptionFilter.findDrawableByLayerId(R.id.wl_radiobtn_unsel_bg_shape);
		unSelectedShape.setColor(Color.parseColor(prefs.getWLButtonColor()));
		states.addState(new int[] {-android.R.attr.state_checked}, unSelectedOptionFilter);
	    
		// setButtonDrawable replaces the radio's indicator, not its background, so the state list
		// follows every toggle.
		btn.setButtonDrawable(states);
		
	}
	
	/**
	 * Same two-state pattern as changeRadioButtonTheame, using the checkbox resources and their
	 * own layer ids.
	 */
	public static void changeCheckboxButtonTheame(Context ctx, AppPrefs prefs, CheckBox btn) {
		
		StateListDrawable states = new StateListDrawable();

		//Selected
		LayerDrawable chkboxSelectedOptionFilter = (LayerDrawable) ctx.getResources().getDrawable(R.drawable.wl_checkbox_selected_bg);
		@SuppressWarnings("deprecation")
		GradientDrawable shape = (GradientDrawable) chkboxSelectedOptionFilter.findDrawableByLayerId(R.id.wl_checkbox_sel_bg_shape);
		shape.setColor(Color.parseColor(prefs.getWLButtonColor()));
		states.addState(new int[] {android.R.attr.state_checked}, chkboxSelectedOptionFilter);

		//UnSelected
		LayerDrawable chkBoxUnSelectedOptionFilter = (LayerDrawable) ctx.getResources().getDrawable(R.drawable.wl_checkbox_unselected_bg);	
		@SuppressWarnings("deprecation")
		GradientDrawable unSelectedShape = (GradientDrawable) chkBoxUnSelectedOptionFilter.findDrawableByLayerId(R.id.wl_checkbox_unsel_bg_shape);
		unSelectedShape.setColor(Color.parseColor(prefs.getWLButtonColor()));
		states.addState(new int[] {-android.R.attr.state_checked}, chkBoxUnSelectedOptionFilter);
	    
		btn.setButtonDrawable(states);
		
	}

	/**
	 * Sets one fixed drawable chosen by bChecked rather than a state list, so the box keeps this
	 * look when toggled until this is called again with the new state.
	 */
	public static void changeHealthAssessCheckboxButtonTheame(Context ctx, AppPrefs prefs, CheckBox btn, boolean bChecked) {
		LayerDrawable chkboxSelectedOptionFilter = null;
		
		if (bChecked) {
			chkboxSelectedOptionFilter = (LayerDrawable) ctx.getResources().getDrawable(R.drawable.wl_checkbox_selected_bg);
			@SuppressWarnings("deprecation")
			GradientDrawable shape = (GradientDrawable) chkboxSelectedOptionFilter.findDrawableByLayerId(R.id.wl_checkbox_sel_bg_shape);
			shape.setColor(Color.parseColor(prefs.getWLButtonColor()));
		}
		else {
			chkboxSelectedOptionFilter = (LayerDrawable) ctx.getResources().getDrawable(R.drawable.wl_checkbox_unselected_bg);
			@SuppressWarnings("deprecation")
			GradientDrawable shape = (GradientDrawable) chkboxSelectedOptionFilter.findDrawableByLayerId(R.id.wl_checkbox_unsel_bg_shape);
			shape.setColor(Color.parseColor(prefs.getWLButtonColor()));
		}
	    
		btn.setButtonDrawable(chkboxSelectedOptionFilter);
		
	}
	
	/**
	 * Uses a fixed colour and ignores AppPrefs, on the same wl_btn_bg layer as changeButtonTheame.
	 */
	public static void changeButtonTheameToBCBS(Context ctx, View actionButton) {
		LayerDrawable drawFilter = (LayerDrawable) ctx.getResources().getDrawable(R.drawable.wl_btn_bg);
		@SuppressWarnings("deprecation")
		GradientDrawable shape = (GradientDrawable) drawFilter.findDrawableByLayerId(R.id.wl_btn_bg_shape);			
		shape.setColor(Color.parseColor("#1768A3"));
		actionButton.setBackground(drawFilter);
	}

}
