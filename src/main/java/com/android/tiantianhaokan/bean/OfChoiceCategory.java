package com.android.tiantianhaokan.bean;

/**
 * Adds nothing to HotspotChannelBean, so it reuses that code-and-list shape under another type.
 */
public class OfChoiceCategory extends HotspotChannelBean {
}
