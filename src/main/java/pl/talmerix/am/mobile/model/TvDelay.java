/*
 * Maps a TvDelayEnum source to a delay value and to a label for display. getDelay returns a new
 * TvDelay pairing the source with its value, and getDelayName reads a localized label from the
 * app's string resources through the supplied Context. Both test the enum with equals, so a null
 * argument throws NullPointerException.
 */
package pl.talmerix.am.mobile.model;

import android.content.Context;

import pl.talmerix.am.mobile.R;

public class TvDelay {
    /**
     * The source this delay was chosen for.
     */
    private TvDelayEnum delayId;
    /**
     * The delay amount as returned by getDelay; no unit is attached here.
     */
    private Integer delayValue;

    public TvDelay() {
    }

    public TvDelay(TvDelayEnum delayId, Integer delayValue) {
        this.delayId = delayId;
        this.delayValue = delayValue;
    }

    public TvDelayEnum getDelayId() {
        return delayId;
    }

    public void setDelayId(TvDelayEnum delayId) {
        this.delayId = delayId;
    }

    public Integer getDelayValue() {
        return delayValue;
    }

    public void setDelayValue(Integer delayValue) {
        this.delayValue = delayValue;
    }

    /**
     * Each branch, the final else included, builds a TvDelay holding 5000 with the given source,
     * so every constant currently gets the same value; changing one source means editing only its
     * branch. For example getDelay(TvDelayEnum.upc) returns a TvDelay with delayId upc and
     * delayValue 5000.
     */
    public static TvDelay getDelay(TvDelayEnum transmissionDelayName) {
        Integer delay;
        if (transmissionDelayName.equals(TvDelayEnum.radio)) {
            delay = 5000;
            return new TvDelay(transmissionDelayName, delay);
        } else if (transmissionDelayName.equals(TvDelayEnum.inea)) {
            delay = 5000;
            return new TvDelay(transmissionDelayName, delay);
        } else if (transmissionDelayName.equals(TvDelayEnum.multimedia)) {
            delay = 5000;
            return new TvDelay(transmissionDelayName, delay);
        } else if (transmissionDelayName.equals(TvDelayEnum.own)) {
            delay = 5000;
            return new TvDelay(transmissionDelayName, delay);
        } else if (transmissionDelayName.equals(TvDelayEnum.petrus)) {
            delay = 5000;
            return new TvDelay(transmissionDelayName, delay);
        } else if (transmissionDelayName.equals(TvDelayEnum.polsat)) {
            delay = 5000;
            return new TvDelay(transmissionDelayName, delay);
        } else if (transmissionDelayName.equals(TvDelayEnum.toya)) {
            delay = 5000;
            return new TvDelay(transmissionDelayName, delay);
        } else if (transmissionDelayName.equals(TvDelayEnum.vectra)) {
            delay = 5000;
            return new TvDelay(transmissionDelayName, delay);
        } else if (transmissionDelayName.equals(TvDelayEnum.wire)) {
            delay = 5000;
            return new TvDelay(transmissionDelayName, delay);
        } else if (transmissionDelayName.equals(TvDelayEnum.upc)) {
            delay = 5000;
            return new TvDelay(transmissionDelayName, delay);
        } else {
            delay = 5000;
            return new TvDelay(transmissionDelayName, delay);
        }
    }

    /**
     * Each of the ten constants has its own string resource; the fallback branch returns the enum
     * constant's name, so a constant added to TvDelayEnum without a branch here shows its raw
     * identifier instead of failing.
     */
    public static String getDelayName(TvDelayEnum transmissionDelayName, Context context) {
        if (transmissionDelayName.equals(TvDelayEnum.radio)) {
            return context.getResources().getString(R.string.delay_radio);
        } else if (transmissionDelayName.equals(TvDelayEnum.inea)) {
            return context.getResources().getString(R.string.delay_inea);
        } else if (transmissionDelayName.equals(TvDelayEnum.multimedia)) {
            return context.getResources().getString(R.string.delay_multimedia);
        } else if (transmissionDelayName.equals(TvDelayEnum.own)) {
            return context.getResources().getString(R.string.delay_own);
        } else if (transmissionDelayName.equals(TvDelayEnum.petrus)) {
            return context.getResources().getString(R.string.delay_petrus);
        } else if (transmissionDelayName.equals(TvDelayEnum.polsat)) {
            return context.getResources().getString(R.string.delay_polsat);
        } else if (transmissionDelayName.equals(TvDelayEnum.toya)) {
            return context.getResources().getString(R.string.delay_toya);
        } else if (transmissionDelayName.equals(TvDelayEnum.vectra)) {
            return context.getResources().getString(R.string.delay_vectra);
        } else if (transmissionDelayName.equals(TvDelayEnum.wire)) {
            return context.getResources().getString(R.string.delay_wire);
        } else if (transmissionDelayName.equals(TvDelayEnum.upc)) {
            return context.getResources().getString(R.string.delay_upc);
        } else {
            return transmissionDelayName.toString();
        }

    }
}
