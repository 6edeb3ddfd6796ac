/*
 * Binder returned from PlayerService.onBind that forwards each call to the service it wraps,
 * giving bound clients in the same package access to its package-private methods. It holds no
 * state besides that reference, so the rules of each service method, such as prepareResources
 * before startPlayer, apply here unchanged.
 */
package pl.talmerix.am.mobile.ui.player;

import android.os.Binder;

import pl.talmerix.am.mobile.model.Show;

public class PlayerServiceBinder extends Binder {
    private PlayerService playerService;

    public PlayerServiceBinder(PlayerService playerService) {
        this.playerService = playerService;
    }

    public void startPlayer(){
        playerService.startPlayer();
    }

    public void stopPlayer(){
        playerService.stopPlayer();
    }

    public void prepareResources(String resourceUri, String accessCode, boolean showForTv){
        playerService.prepareResources(resourceUri, accessCode, showForTv);
    }

    public void downloadResource(Show currentShow, String resourceUri){
        playerService.downloadResource(currentShow, resourceUri);
    }

    /**
     * Maps to updatePlayerSettings, which needs startPlayer to have run first.
     */
    public void updateSettings(){
        playerService.updatePlayerSettings();
    }

    public Long getCurrentShowTime(){
        return playerService.getCurrentShowTime();
    }

    public Long getPlayerTime(){
        return playerService.getPlayerTime();
    }

    public PlayerShowPackageManager getPlayerShowPackageManager() {
        return playerService.getPlayerShowPackageManager();
    }


    public Boolean isShowStopped(){
        return playerService.isShowStopped();
    }

    public boolean isPacketDownloading(String resourceUrl) {
        return playerService.isPacketDownloading(resourceUrl);
    }
}
