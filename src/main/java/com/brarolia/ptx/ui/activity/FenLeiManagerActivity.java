/*
 * Declares no members; every lifecycle step is inherited from TitlePageActivity.
 */
package com.brarolia.ptx.ui.activity;

public class FenLeiManagerActivity extends TitlePageActivity {
}
