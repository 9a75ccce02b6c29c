/*
 * Clears static state that the app keeps between Robolectric tests: four manager singletons and
 * two listener lists.
 */
package com.mirivik.cmpoints;

import java.lang.reflect.Field;

/**
 * Robolectric keeps the app's classes, and so its singletons, from one test to the next while
 * each test gets a new application and database: tests call this first.
 */
public class Reset {
    /**
     * Nulling each manager's static instance field makes the next getInstance() build a new
     * manager from the current database. Clearing the User and CMService lists drops listeners
     * left by earlier screens. A missing class or field throws and fails the caller.
     */
    public static void singletons() throws Exception {
        for (String name : new String[]{"engine.CartManager", "engine.CollectManager", "engine.ConsigneeManager",
                "engine.ExchangeManager"}) {
            Field field = Class.forName("com.mirivik.cmpoints." + name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Field user = Class.forName("com.mirivik.cmpoints.entity.User").getDeclaredField("mListeners");
        user.setAccessible(true);
        ((java.util.List<?>) user.get(com.mirivik.cmpoints.entity.User.getInstance())).clear();
        Field sms = Class.forName("com.mirivik.cmpoints.service.CMService").getDeclaredField("listeners");
        sms.setAccessible(true);
        ((java.util.List<?>) sms.get(null)).clear();
    }
}
