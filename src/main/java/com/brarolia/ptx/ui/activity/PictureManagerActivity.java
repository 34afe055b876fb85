/*
 * Empty TitlePageActivity subclass whose only interaction is the back icon closing it.
 */
package com.brarolia.ptx.ui.activity;

public class PictureManagerActivity extends TitlePageActivity {
}
