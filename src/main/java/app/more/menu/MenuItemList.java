/*
 * Builds a fixed list of six menu entries in insertion order: profile, account, roaming, LordaLor,
 * settings and help. items is public and mutable, so every caller shares, and can change, this one
 * list.
 */
package app.more.menu;

import java.util.ArrayList;
import java.util.List;

import unique.packagename.menu.IMenuFragment;

public class MenuItemList {
  public List<IMenuFragment> items;

  public MenuItemList() {
    List<IMenuFragment> ifc = new ArrayList<>();

    ifc.add(new ProfileMenuItem());     // Профиль пользователя
    ifc.add(new AccountMenuItem());     // Бухгалтерия
    ifc.add(new RoamingMenuItem());     // Роуминг-режим
    ifc.add(new LordaLorMenuItem());  // Сообщить друзьям
    ifc.add(new SettingsMenuItem());    // Настройки приложения
    ifc.add(new HelpMenuItem());        // Помощь

    items = ifc;
  }

}
