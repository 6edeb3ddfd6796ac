/*
 * Four resource states, chosen by ShowLang.getState from its local flags.
 */
package pl.talmerix.am.mobile.model;

public enum ShowResourceState {
    readyToShow, readyToDownload, readyToScan, downloading
}
