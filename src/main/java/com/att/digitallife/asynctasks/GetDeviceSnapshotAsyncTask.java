/*
 * Retrieves a camera snapshot for one device and hands it to DLAppData and an optional listener.
 * With a direct link, the image is downloaded, decoded to a Bitmap, re-encoded as JPEG at quality
 * 100 and wrapped as Base64 with the current time; otherwise the REST device service is asked for
 * the current gateway's snapshot. onPostExecute caches a non-null result, passes the result to the
 * listener even when it is null, then drops the listener reference.
 */
package com.att.digitallife.asynctasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.Camera.SnapShot;
import com.att.app2.core.api.rest.message.DeviceController.MessageCameraSnapshot;
import com.att.app2.core.util.LLog;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.interfaces.ICameraSnapshotResultListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class GetDeviceSnapshotAsyncTask extends AsyncTask<Void, Void, SnapShot> {
       
    private String deviceGuid;
    private String directLink = null;
    private ICameraSnapshotResultListener snapshotResultListener;
    
    public GetDeviceSnapshotAsyncTask(String deviceGuid) {
        this.deviceGuid = deviceGuid;
    }
    
    public GetDeviceSnapshotAsyncTask(String deviceGuid, ICameraSnapshotResultListener snapshotResultListener) {
        this.deviceGuid = deviceGuid;
        // A null listener leaves the field null, so onPostExecute skips the callback.
        if (snapshotResultListener != null) {
            this.snapshotResultListener = snapshotResultListener;
        }
    }
    
    // Used for cameras that provide a direct snapshot link
    public GetDeviceSnapshotAsyncTask(String deviceGuid, String directLink, ICameraSnapshotResultListener snapshotResultListener) {
    	this.directLink = directLink;
        this.deviceGuid = deviceGuid;
        if (snapshotResultListener != null) {
            this.snapshotResultListener = snapshotResultListener;
        }
    }
    
	@Override
	protected SnapShot doInBackground(Void... params) {
		
		if(isCancelled())
            return null;
		
		// Cameras with a direct snapshot link
		if (directLink != null) {			
			InputStream in = null;
			try {
				in = (new URL(directLink)).openStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				// decodeStream returns null for data it cannot decode; that case falls through to
				// the final return null.
				if (bitmap != null) {
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);					
					String encodedSnapshot = Base64.encodeToString(outStream.toByteArray(), Base64.DEFAULT);
					return new SnapShot(encodedSnapshot, System.currentTimeMillis());
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}
			}
		} else {
			//If gateway is not registered
			if (DLAppData.instance().getGatewayId() == null) { 
		        return null;
		    }

			MessageCameraSnapshot message;
			try {
		        message = DLAppData.instance().getRestManager().getDeviceService().getSnapshot(DLAppData.instance().getGatewayId(), deviceGuid);
		    } catch (RestServicesException e) {
		        LLog.i("Problem in getting Message snapshot ", e.toString());
		        return null;
		    }
	
		    // Only status "0" counts as success; a null message or any other status yields null.
		    if (message != null && "0".equals(message.status)) {
		        return message.getContent();
		    }
		}
    
	    return null;
	}

	@Override
	protected void onPostExecute(SnapShot result) {
		
		if(isCancelled()){
			snapshotResultListener = null;			
            return;
		}

	    if (result != null) {
	        DLAppData.instance().updateDeviceSnapshot(deviceGuid, result);
	    }	    
 	        
	    if (snapshotResultListener != null) {
	    	snapshotResultListener.onCameraSnapshotAvailable(result);
	    }
	    
	    // Releasing the listener after one callback keeps the task from holding it once finished.
	    snapshotResultListener = null;
	}
	
	/**
	 * Detaches the caller before completion; onPostExecute still caches the snapshot but notifies
	 * nobody.
	 */
	public void clearListener(){
		snapshotResultListener = null;
	}
}
