package com.jaltato.sijixing.data;

/**
 * PhoneApplication.settingsStore. PhoneApplication creates it at start; nothing reads a member of
 * it yet.
 */
public class SettingsStore {
    public SettingsStore() {
    }
}
