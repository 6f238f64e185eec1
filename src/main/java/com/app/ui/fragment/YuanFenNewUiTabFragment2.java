package com.app.ui.fragment;

/** Yuanfen page (the variant shown with the write-letter prompt). */
public class YuanFenNewUiTabFragment2 extends YuanFenNewUiTabFragment {
}
