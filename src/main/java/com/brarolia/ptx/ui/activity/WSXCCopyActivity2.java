/*
 * Reuses TitlePageActivity unchanged, so it has only a title bar and back behaviour.
 */
package com.brarolia.ptx.ui.activity;

public class WSXCCopyActivity2 extends TitlePageActivity {
}
