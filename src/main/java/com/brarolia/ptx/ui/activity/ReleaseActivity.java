/*
 * Title-only page; all of its views and listeners are set up by TitlePageActivity.
 */
package com.brarolia.ptx.ui.activity;

public class ReleaseActivity extends TitlePageActivity {
}
