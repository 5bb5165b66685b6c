/*
 * Names two file kinds by their dotted extension, which toString returns instead of the constant
 * name.
 */
package com.tapsdk.tapad;

public enum FileType {
    Json(".json"),
    Zip(".zip");

    public final String extension;

    private FileType(String extension) {
        this.extension = extension;
    }

    @Override
    public String toString() {
        return this.extension;
    }
}
