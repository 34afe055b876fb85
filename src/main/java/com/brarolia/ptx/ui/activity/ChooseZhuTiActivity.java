package com.brarolia.ptx.ui.activity;

public class ChooseZhuTiActivity extends TitlePageActivity {
}
