/*
 * Empty subclass; the title bar's left icon finishes it through the inherited onClick.
 */
package com.brarolia.ptx.ui.activity;

public class ShopSettingActivity extends TitlePageActivity {
}
