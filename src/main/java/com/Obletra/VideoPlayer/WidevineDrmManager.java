/*
 * Requests Widevine Classic playback rights for one asset through the platform DrmManagerClient
 * and reports the result to a PlaybackListener. setListener must be called before acquireRights,
 * because the callbacks use the listener directly. acquireRights builds a rights-acquisition
 * request from the four constructor values plus the asset URI and returns at once. The outcome
 * arrives later: a processed-info event is reported as onDrmStatus(0, ""), while an error event is
 * turned into a DrmError whose code is parsed from the client's WVLastErrorKey constraint.
 */
package com.Obletra.VideoPlayer;

import android.content.ContentValues;
import android.content.Context;
import android.drm.DrmErrorEvent;
import android.drm.DrmEvent;
import android.drm.DrmInfoEvent;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;

import java.util.Set;

// Implementation class for WidevineClassic
class WidevineDrmManager implements PlayerDelegate {
	/**
	 * Static: each acquireRights call on any instance releases and replaces this client. The
	 * listeners below use the client that called them, and release it once its rights are
	 * installed or refused.
	 */
	private static DrmManagerClient drmClient;
	/**
	 * Receives every status and error reported for this instance's requests.
	 */
	private PlayerDelegate.PlaybackListener callback;
	private String assetUri;
	private String deviceId;
	private String portalKey;
	private String customData;
	private String serverKey;
	
	public WidevineDrmManager(String deviceId, String portalKey, String customData, String serverKey) {
		this.deviceId = deviceId;
		this.portalKey = portalKey;
		this.customData = customData;
		this.serverKey = serverKey;
	}
	
	@Override
	public boolean acquireRights(Context ctx, String assetUri) {
		Logger.info("WvDrmManager", "Starting WidevineInit for " + assetUri);
		
		this.assetUri = assetUri;
		
		// The previous client is done with; its native resources are freed.
		if (drmClient != null) {
			drmClient.release();
		}
		drmClient = new DrmManagerClient(ctx);

		drmClient.setOnEventListener(new DrmManagerClient.OnEventListener() {
			@Override
			public void onEvent(DrmManagerClient client, DrmEvent event) {
				if (event.getType() == DrmEvent.TYPE_DRM_INFO_PROCESSED) {
					Logger.info("WvDrmManager","WidevineInit received successful response from license server.");
					// onDrmStatus(0, "") marks a processed license response.
					callback.onDrmStatus(0, "");
					client.release();
				}
			}
		});

		// Info events are only logged; success is reported from the event listener.
		drmClient.setOnInfoListener(new DrmManagerClient.OnInfoListener() {
			@Override
			public void onInfo(DrmManagerClient client, DrmInfoEvent event) {
				switch (event.getType()) {
					case DrmInfoEvent.TYPE_RIGHTS_REMOVED:
						Logger.info("WvDrmManager","WidevineInit received rights removed event.");
						break;
					case DrmInfoEvent.TYPE_RIGHTS_INSTALLED:
						Logger.info("WvDrmManager","WidevineInit received rights installed event.");
						break;
					default:
						Logger.info("WvDrmManager","WidevineInit received info event: " + event.getType());
				}
			}
		});

		drmClient.setOnErrorListener(new DrmManagerClient.OnErrorListener() {
			@Override
			public void onError(DrmManagerClient client, DrmErrorEvent event) {
				Logger.error("WvDrmManager", "Error license request failed: message: " + event.getMessage() 
						+ " , type: " + event.getType() + " ,uniqueId: " + event.getUniqueId());

				// Constraints are read for the URI of the latest acquireRights call on this
				// instance, because assetUri is overwritten on each call.
				ContentValues values = client.getConstraints(WidevineDrmManager.this.assetUri, DrmStore.Action.PLAY);
	
	            // -1 means no code was found; a parsed value of zero or more is passed on as the
	            // DrmError code.
	            int error = -1;
				String lastError = "";
	            if (null != values) {
					Set<String> keys = values.keySet();
					for(String key: keys){
						if(key.equalsIgnoreCase("WVLastErrorKey"))
						{
							lastError = (String)values.get(key);
							break;
						}
					}
	
					if(!lastError.equals("")) {
						Logger.info("WvDrmManager", "WvDrmManager Error: " + lastError);
						// The numeric error code follows "= " at the end of the message
						int errorCodeStart = lastError.lastIndexOf('=');
						if (errorCodeStart > 0) {
							// Skips the '=' and any spaces, so "... = 104" gives 104. A
							// non-numeric or missing tail leaves -1.
							String errMsg = lastError.substring(errorCodeStart + 1).trim();
							try {
								error = Integer.parseInt(errMsg);
							} catch (NumberFormatException e) {
								// No code: the generic 599 is reported.
							}
						}
					}
				}
	            // A negative or missing code falls back to the single-argument DrmError
	            // constructor, which marks the error as generic.
	            if (error >= 0)
	            	callback.onError(new DrmError(error, event));
	            else
	            	callback.onError(new DrmError(event));

				// Listeners are removed before release so that this client calls nothing further
				// after reporting its error.
				client.setOnErrorListener(null);
				client.setOnEventListener(null);
				client.setOnInfoListener(null);
				client.release();
			}
		});

		// The request uses the "video/wvm" MIME type, and its keys carry the server key, asset
		// URI, device ID, portal key and custom data.
		DrmInfoRequest drmInfoRequest = new DrmInfoRequest(DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO,
				"video/wvm");
		drmInfoRequest.put("WVDRMServerKey", serverKey);
		drmInfoRequest.put("WVAssetURIKey", assetUri);
		drmInfoRequest.put("WVDeviceIDKey", deviceId);
		drmInfoRequest.put("WVPortalKey", portalKey);
		drmInfoRequest.put("WVCAUserDataKey", customData);

		Logger.info("WvDrmManager","Attempting to acquire rights");

		drmClient.acquireRights(drmInfoRequest);
		
		// The return value only means that the request was sent; success or failure is reported
		// later through the callback.
		return true;
	}

	@Override
	public void setListener(PlayerDelegate.PlaybackListener callback) {
		this.callback = callback;
	}
}
