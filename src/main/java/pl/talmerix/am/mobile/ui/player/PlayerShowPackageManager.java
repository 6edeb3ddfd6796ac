/*
 * Resolves a show, its language resource package and that package's decoding code, then downloads
 * or decodes the package for a PlayerService. Each stage is reported as a broadcast intent plus an
 * update to the service notification. prepareShowData works on a background AsyncTask: it reads
 * the show from StorageManager or fetches it from the network, picks a package URI by device
 * locale when none was given, and loads or fetches the resource code. A stored package is decoded
 * at once; otherwise downloadPackage copies the finished download into storage and decodes it in a
 * further AsyncTask. After close, reporting stops but background work continues.
 */
package pl.talmerix.am.mobile.ui.player;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import pl.talmerix.am.mobile.model.PackageCode;
import pl.talmerix.am.mobile.model.Show;
import pl.talmerix.am.mobile.model.ShowLang;
import pl.talmerix.am.mobile.model.ShowPackage;
import pl.talmerix.am.mobile.utils.ConnectionManager;
import pl.talmerix.am.mobile.utils.IProgressIndicator;
import pl.talmerix.am.mobile.utils.StorageManager;
import pl.talmerix.am.mobile.utils.UrlUtils;

public class PlayerShowPackageManager
{
	private String accessCode;
	/**
	 * Null means prepareShowData picks the package by matching the device language.
	 */
	private String choosedResourcePackageUri;
	private Show currentShow;
	private ShowPackage currentShowPackage;
	/**
	 * Key handed to generateShowPackage; cached in StorageManager per show id and package URI.
	 */
	private String resourcePackageCode;
	private boolean showForTv = false;
	private int notificationId;
	
	/**
	 * Set by close; once true, both notification senders return without doing anything.
	 */
	private boolean alreadyClosed = false;

	private Context context;
	private PlayerService serviceRef;
	
	private StorageManager sm;
	
	/**
	 * The same service acts as the Context for storage and broadcasts and as the target for
	 * notification updates and the downloading list.
	 */
	public PlayerShowPackageManager(PlayerService ctx, String accessCode, String choosedResourcePackageUri, boolean showForTv, int notificationId){
		this.context = ctx;
		this.serviceRef = ctx;
		this.notificationId = notificationId;
		this.accessCode = accessCode;
		this.choosedResourcePackageUri = choosedResourcePackageUri;
		this.showForTv = showForTv;
		this.sm = new StorageManager(this.context);
	}
	
	public int getNotificationId(){
		return this.notificationId;
	}
	
	public void prepareShowData(){
		
		new AsyncTask<String, String, String>() {
			
			@Override
			protected String doInBackground(String... arg0) {
				try {
					// The show is kept across calls, so a repeated prepareShowData skips the
					// lookup, yet it is still stored on every call.
					if(currentShow == null){
						//aby nie pobierać za każdym razem z sieci, najpierw sprawdzi czy film jest w storage
						currentShow = sm.getShow(accessCode);
						if(currentShow == null){
							//jeśli nie ma w storage pobierz film z sieci
							currentShow = Show.parseSingleXmlResult(ConnectionManager.get(UrlUtils.show(accessCode)));
							currentShow.setAccessCode(accessCode);
						}
					}
					sm.storeShow(currentShow);
					
					if (choosedResourcePackageUri == null){
						String currentLocale = context.getResources().getConfiguration().locale.getLanguage();
						// The language code, such as "pl", must equal a ShowLang's getLang
						// exactly; the first match wins.
						Iterable<ShowLang> avaibleLangs = ShowLang.parseXmlResult(ConnectionManager.get(UrlUtils.listLangs(currentShow.getId())));
						for (ShowLang showLang : avaibleLangs) {
							if (showLang.getLang().equals(currentLocale)) {
								choosedResourcePackageUri = showLang.getPackageResourceUri();
								break;
							}
						}
					}
					// No matching language leaves the URI null, and PLAYER_NOLANG is sent with a
					// null URI extra.
					if (choosedResourcePackageUri == null) {
						sendNotification(PlayerService.PLAYER_NOLANG, choosedResourcePackageUri);
						return "";
					}

					
					resourcePackageCode = sm.getResourceCode(currentShow.getId(), choosedResourcePackageUri);
					
					// The code is fetched with the access code only on a cache miss, then stored
					// for later calls.
					if(resourcePackageCode == null){
						PackageCode pac = PackageCode.parseSingleXmlResult(ConnectionManager.get(UrlUtils.resourcePackageCode(accessCode, choosedResourcePackageUri)));
						resourcePackageCode = pac.getResourcePackageCode();
						sm.storeResourceCode(currentShow.getId(), choosedResourcePackageUri, resourcePackageCode);
					}
				} catch (Exception e) {
					// Any failure above removes the show's stored data before
					// PLAYER_DOWNLOAD_ERROR is sent.
					if(currentShow!=null)
						sm.removeFilm(currentShow.getId());
					Log.e("AM", "", e);
					sendNotification(PlayerService.PLAYER_DOWNLOAD_ERROR, choosedResourcePackageUri);
					return "";
				}
				
				// Still on the background thread: a package not yet stored is downloaded and then
				// decoded, otherwise it is decoded directly.
				if(!sm.containsFilm(currentShow.getId(), choosedResourcePackageUri)){
					//zacznij pobierać
					downloadPackage(true, currentShow);
				}else{
					//decode
					decodePackage();
				}
				return "";
			}
			
		}.execute();
	}
	
	/**
	 * withDecode true makes a successful download continue into decodePackage; show supplies the
	 * id and end time used to store the file.
	 */
	void downloadPackage(final boolean withDecode, final Show show){
		sendNotification( PlayerService.PLAYER_DOWNLOAD_START, choosedResourcePackageUri );
		
		ConnectionManager.getBinaryToFile(UrlUtils.resourcePackage(choosedResourcePackageUri), new IProgressIndicator(){

			@Override
			public void onProgressChange(int percent) {
				sendProgressNotification(percent, choosedResourcePackageUri);
			}

			@Override
			public void onError() {
				// Error and cancel both take the URI off the service's downloading list before
				// reporting.
				serviceRef.removeFromDownloding(choosedResourcePackageUri);
				sendNotification( PlayerService.PLAYER_DOWNLOAD_ERROR, choosedResourcePackageUri );
			}
			
			@Override
			public void onCancel(){
				serviceRef.removeFromDownloding(choosedResourcePackageUri);
				sendNotification( PlayerService.PLAYER_DOWNLOAD_CANCEL, choosedResourcePackageUri );
			}

			@Override
			public void onFinish(String filePath) {
				//transfer file from cache to resources
				FileOutputStream fos = null;
				try{
					fos = sm.getFileStreamToStorePackageResource(show.getId(), choosedResourcePackageUri, show.getEndTime());
					// The cached file is deleted only after the copy and close succeed.
					FileUtils.copyFile(new File(filePath), fos);
					fos.close();
					//delete file from cache
					new File(filePath).delete();
				}catch (IOException e) {
					Log.e("AM", "", e);
					// The stream is closed quietly and the failure goes through onError, which
					// removes the URI from the downloading list and reports an error.
					IOUtils.closeQuietly(fos);
					// A package that could not be stored ends as a failed download.
					onError();
					return;
				}
				
				// Success path: drop the URI from the downloading list and send
				// PLAYER_DOWNLOAD_PROGRESS_END before decoding starts in its own AsyncTask.
				serviceRef.removeFromDownloding(choosedResourcePackageUri);
				sendNotification( PlayerService.PLAYER_DOWNLOAD_PROGRESS_END, choosedResourcePackageUri ); //send an end msg					
						
				// decode the downloaded package
				if(withDecode)
				new AsyncTask<String, String, String>() {					
					@Override		
					protected String doInBackground(String... arg0) {
						decodePackage();					
						return null;
					}
				}.execute();
			}}, context);
	}


	/**
	 * Needs currentShow and resourcePackageCode set by prepareShowData. On failure it removes the
	 * show's data and reports an error, leaving currentShowPackage as it was.
	 */
	private void decodePackage(){
		//zdekoduj paczkę
		 try {
			 	sendNotification(PlayerService.PLAYER_PREPARE_RESOURCES_START, choosedResourcePackageUri);
				this.currentShowPackage = sm.generateShowPackage(currentShow.getId(), choosedResourcePackageUri, resourcePackageCode);
				sendNotification(PlayerService.PLAYER_PREPARE_RESOURCES_END, choosedResourcePackageUri);
			} catch (Exception e) {
				if(currentShow!=null)
					sm.removeFilm(currentShow.getId());
				Log.e("AM", "", e);
				sendNotification(PlayerService.PLAYER_DOWNLOAD_ERROR, choosedResourcePackageUri);
			}		
	}

	public void markCurrentShowAsScored(){
		// Requires prepareShowData to have loaded currentShow first.
		sm.markAsVoted(currentShow.getId());
		currentShow.setVoted(true);
	}


	public String getAccessCode() {
		return accessCode;
	}

	public Show getCurrentShow() {
		return currentShow;
	}

	public ShowPackage getCurrentShowPackage() {
		return currentShowPackage;
	}
	
	public boolean isShowForTv() {
		return showForTv;
	}
	
	public String getChoosedResourcePackageUri(){
		return choosedResourcePackageUri;
	}
	
	void close(){
		this.alreadyClosed = true;
	}
	
	private void sendNotification(String msg, String resourceUri){
		if(this.alreadyClosed)
			return;
		
		// The message string itself is the intent action; the same message updates the service
		// notification under this manager's id.
		final Intent intent = new Intent(msg);
        intent.putExtra(PlayerService.PLAYER_DOWNLOAD_RESOURCE_URI, resourceUri);
        this.context.sendBroadcast(intent);
        this.serviceRef.updateNotification(msg, this.notificationId);
	}

	private void sendProgressNotification(int percent, String resourceUri){
		if(this.alreadyClosed)
			return;
		
		// Progress uses one fixed action and carries the percent and URI as extras.
		final Intent intent = new Intent(PlayerService.PLAYER_DOWNLOAD_PROGRESS);
        intent.putExtra(PlayerService.PLAYER_DOWNLOAD_PROGRESS_VALUE, percent);
        intent.putExtra(PlayerService.PLAYER_DOWNLOAD_RESOURCE_URI, resourceUri);
        this.context.sendBroadcast(intent);
        this.serviceRef.updateNotification(percent, this.notificationId);
	}

}
