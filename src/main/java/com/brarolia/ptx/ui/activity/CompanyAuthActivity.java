/*
 * Empty TitlePageActivity subclass, so its only action is the back icon finishing the page.
 */
package com.brarolia.ptx.ui.activity;

public class CompanyAuthActivity extends TitlePageActivity {
}
