/*
 * Resets the app's singletons after every test. The database is closed first. Then, for each named
 * class, every static field whose type is that class itself is set to null, so the next
 * getInstance builds a fresh object for the new application.
 */
package com.jaltato.sijixing;

import com.jaltato.sijixing.db.AppDatabase;

import org.junit.After;

import java.lang.reflect.Field;

/**
 * Robolectric gives each test a new application; the app's singletons outlive it, so each test
 * ends by dropping them.
 */
public abstract class AppTestCase {

    @After
    public void dropSingletons() throws Exception {
        AppDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).close();
        for (String name : new String[]{"com.jaltato.sijixing.db.AppDatabase", "com.jaltato.sijixing.ble.BleCTools",
                "com.jaltato.sijixing.http.ApiClient", "com.jaltato.sijixing.http.HttpLink",
                "com.jaltato.sijixing.update.UpdateManage", "com.jaltato.sijixing.jgpush.PushControl"}) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                // Only fields typed as their own class are cleared; other static fields keep their
                // values.
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType().getName().equals(name)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }
}
