/*
 * Empty subclass: the layout, the view lookup and finishing on back all come from
 * TitlePageActivity.
 */
package com.brarolia.ptx.ui.activity;

public class ChoiceShopSettingActivity extends TitlePageActivity {
}
