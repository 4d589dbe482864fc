package com.pelviza.xbee.ui.editors.providers;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * Content provider of the list and table setting controls. Its input is the list of children of a
 * list or table setting (an {@code ArrayList<ComponentSetting>}), one row per child.
 */
public class SettingListContentProvider extends ArrayContentProvider {
}
