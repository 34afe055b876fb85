/*
 * Inherits the shared title-only layout; any click routed to it finishes the page.
 */
package com.brarolia.ptx.ui.activity;

public class MyPictureActivity extends TitlePageActivity {
}
