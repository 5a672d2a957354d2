package com.talmevan.ddjy.view;

import android.widget.PopupWindow;

/**
 * Popup for choosing a picture. Home_5S only declares a field of this type and never builds or
 * shows it, so it adds nothing to PopupWindow.
 */
public class SelectPicPopupWindow extends PopupWindow {
}
