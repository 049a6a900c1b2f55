// Stand-in for the AppUpdater library (com.github.javiersantos.appupdater), which no registry here serves:
// where the latest version is read from. The app reads it only from a JSON endpoint.
package com.github.javiersantos.appupdater.enums;

public enum UpdateFrom {
    JSON
}
