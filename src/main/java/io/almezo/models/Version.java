/*
 * Holds an introduction text with current and upgrade version strings.
 */
package io.almezo.models;

public class Version {

    public String introduction;

    public String currentVersion;

    public String upgradeVersion;
}
