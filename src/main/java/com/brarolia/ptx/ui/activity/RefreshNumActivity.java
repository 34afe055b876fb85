/*
 * No overrides; shows the shared title page and finishes when back is tapped.
 */
package com.brarolia.ptx.ui.activity;

public class RefreshNumActivity extends TitlePageActivity {
}
