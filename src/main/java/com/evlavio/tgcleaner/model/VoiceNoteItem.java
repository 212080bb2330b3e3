/*
 * A plain holder with no logic. Both fields stay null until their setters run, and nothing checks
 * that path and name agree.
 */
package com.evlavio.tgcleaner.model;

/**
 * A voice note in the grid: its path and its file name.
 */
public class VoiceNoteItem {

    private String path, name;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
