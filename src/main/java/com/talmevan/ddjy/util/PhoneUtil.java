/*
 * Hides the soft keyboard by asking the input method service to close it for the window that holds
 * the given view.
 */
package com.talmevan.ddjy.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class PhoneUtil {
	
	public static void hideSystemKeyBoard(Context mcontext,View v){
		InputMethodManager imm = (InputMethodManager) mcontext
			.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);     //强制隐藏输入法面板
	}

}
