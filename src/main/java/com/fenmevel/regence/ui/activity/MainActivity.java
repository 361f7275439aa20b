/*
 * Empty Activity subclass; it adds nothing to the platform's default Activity behavior.
 */
package com.fenmevel.regence.ui.activity;

import android.app.Activity;

public class MainActivity extends Activity {


}
