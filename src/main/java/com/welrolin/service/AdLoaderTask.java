/*
 * Requests an ad in the background and reports the response to a listener on the UI thread. The
 * task is run with one ProcessInfo named RequestAd that carries the manager and the request body.
 * onPostExecute passes the adResponse field, which stays null if the name differs or the request
 * throws.
 */
package com.welrolin.service;

import android.app.Activity;
import android.os.AsyncTask;

import com.mads.sdk.AdResponse;
import com.mads.sdk.MadsAdManager;

public class AdLoaderTask extends AsyncTask <AdLoaderTask.ProcessInfo, Object, AdLoaderTask.ProcessInfo> {

	private AdLoaderFinishedListener <AdResponse> callback;
	public AdResponse adResponse = null;
	private Activity act = null;
	
	public static class ProcessInfo {
		public String listName;
		public Object[] data;
		
		public ProcessInfo(String listname, Object[] data){
			listName = listname;
			this.data = data;	
		}
	}

	public AdLoaderTask(Activity activity, AdLoaderFinishedListener <AdResponse> clb) {
		act = activity;
		callback = clb;
	}
	
    protected ProcessInfo doInBackground(ProcessInfo ... params) {
    	
    	try{
	    	if ((params[0].listName).compareTo("RequestAd")==0) {
	
				final MadsAdManager mam = (MadsAdManager)params[0].data[0];
				String requestBody = (String)params[0].data[1];
				
	    		adResponse = mam.requestAd(requestBody, act);
	    		
			}
	
    	}catch(Exception e){}
    	
        // The input comes back unchanged; the listener reads the response from the field instead.
        return (params[0]);
    }   	
    

    
    protected void onPostExecute (ProcessInfo param) {
    	try{
	        callback.taskFinished(adResponse);
    	}catch(Exception e){}
    }


	
}
