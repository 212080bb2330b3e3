/*
 * Folder names only. The test writes the same "Telegram/Telegram Audio" path out by hand, so keep
 * the two in step.
 */
package com.evlavio.tgcleaner;

/**
 * Folders on external storage: voice notes lie in ROOT_FOLDER/VOICE_NOTES_FOLDER.
 */
public class AppPaths {

    public static final String ROOT_FOLDER = "Telegram";
    public static final String VOICE_NOTES_FOLDER = "Telegram Audio";
}
