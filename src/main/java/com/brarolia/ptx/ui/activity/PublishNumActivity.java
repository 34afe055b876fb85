/*
 * Uses TitlePageActivity unchanged: its layout, title bar lookup and back handling.
 */
package com.brarolia.ptx.ui.activity;

public class PublishNumActivity extends TitlePageActivity {
}
