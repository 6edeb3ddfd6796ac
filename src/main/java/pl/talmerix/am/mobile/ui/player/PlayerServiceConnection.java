/*
 * Keeps the PlayerServiceBinder from a binding and exposes the same operations to the UI. mBound
 * and service are set together on connect and cleared together on disconnect, and every operation
 * checks mBound first. When not bound, commands do nothing, queries return null, and
 * isPacketDownloading returns false.
 */
package pl.talmerix.am.mobile.ui.player;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import pl.talmerix.am.mobile.model.Show;

public class PlayerServiceConnection implements ServiceConnection {
    private PlayerServiceBinder service;
    private boolean mBound;

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        mBound = true;
        // The cast works only when the binder comes from PlayerService.onBind in the same process.
        service = (PlayerServiceBinder) binder;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
        mBound = false;
    }

    public void startPlayer() {
        if (!mBound) return;
        service.startPlayer();
    }

    public void stopPlayer() {
        if (!mBound) return;
        service.stopPlayer();
    }

    public void updatePlayerSettings() {
        if (!mBound) return;
        service.updateSettings();
    }

    public Long getCurrentShowTime() {
        // Null here can mean either not bound or no show clock in the service.
        if (!mBound) return null;
        return service.getCurrentShowTime();
    }

    public Boolean isShowStopped() {
        if (!mBound) return null;
        return service.isShowStopped();
    }

    public PlayerShowPackageManager getPlayerShowPackageManager() {
        if (!mBound) return null;
        return service.getPlayerShowPackageManager();
    }

    public Long getPlayerTime() {
        if (!mBound) return null;
        return service.getPlayerTime();
    }

    public void prepareResources(String resourceUri, String accessCode, boolean showForTv) {
        if (!mBound) return;
        service.prepareResources(resourceUri, accessCode, showForTv);
    }

    public void downloadResource(Show currentShow, String resourceUri) {
        if (!mBound) return;
        service.downloadResource(currentShow, resourceUri);
    }

    public boolean isPacketDownloading(String resourceUri) {
        // False when not bound, so callers cannot tell an unbound state from a package that is not
        // downloading.
        if (!mBound) return false;
        return service.isPacketDownloading(resourceUri);
    }
}
