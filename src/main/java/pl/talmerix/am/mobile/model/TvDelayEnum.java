/*
 * Ten transmission sources, each matched to a string resource by TvDelay.getDelayName.
 */
package pl.talmerix.am.mobile.model;

public enum TvDelayEnum {
    radio,
    inea,
    multimedia,
    own,
    petrus,
    polsat,
    toya,
    vectra,
    wire,
    upc
}
