/*
 * Adds nothing to TitlePageActivity; its title bar and back icon behave as they do there.
 */
package com.brarolia.ptx.ui.activity;

public class ChangeAccountActivity2 extends TitlePageActivity {
}
