/*
 * Builds a view from an ad response that has already been fetched, in the background, and hands
 * that view to a listener. The caller runs the task with one ProcessInfo named DisplayAd, whose
 * data holds the ad manager, an Integer time value and a Double screen width. The response is
 * handled as an image ad first, then as a text ad, then as a transparent pixel. onPostExecute
 * passes the resulting TableLayout, or null, to the listener.
 */
package com.welrolin.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.mads.sdk.AdResponse;
import com.mads.sdk.ClickBehaviour;
import com.mads.sdk.MadsAdManager;
import com.mads.sdk.PositionedText;
import com.welrolin.LauncherActivity;
import com.welrolin.R;

import java.util.List;

public class AdDisplayTask extends AsyncTask <AdDisplayTask.ProcessInfo, Object, TableLayout> {

	private AdDisplayFinishedListener <TableLayout> callback;
	private LauncherActivity activity;
	/**
	 * Must be set before the task runs; if it is null, the first getImageAd call throws, and the
	 * listener then receives null.
	 */
	public AdResponse adResponse = null;
	
	/**
	 * The data array is read by position and cast, so a wrong order or type ends in a caught
	 * ClassCastException and a null result.
	 */
	public static class ProcessInfo {
		public String listName;
		public Object[] data;
		
		public ProcessInfo(String listname, Object[] data){
			listName = listname;
			this.data = data;	
		}
	}

	public AdDisplayTask(LauncherActivity activity, AdResponse adResponse, AdDisplayFinishedListener <TableLayout> clb) {
		this.activity = activity;
		this.adResponse = adResponse;
		callback = clb;
	}
	
    protected TableLayout doInBackground(ProcessInfo ... params) {
    	
    	try{
	    	// Only the first ProcessInfo is read, and only the name DisplayAd builds a layout; any
	    	// other name returns null.
	    	if ((params[0].listName).compareTo("DisplayAd")==0) {
	    		TableLayout ad = new TableLayout(activity.getContext());
		    	final MadsAdManager mam = (MadsAdManager)params[0].data[0];
		    	int timeItTook = (Integer)params[0].data[1];
		    	double screenWidth = (Double)params[0].data[2];
	    		if(adResponse.getImageAd() != null){
	    			View adButton = createImageAdButton(activity.getContext(), mam, adResponse, timeItTook, screenWidth);
	    			// Positioned texts are added in two passes, so every text named above ad comes
	    			// before the image and every text named below ad comes after it, whatever
	    			// their order in the list.
	    			List<PositionedText> posTexts = adResponse.getPositionedTexts();
	    			for(PositionedText pt : posTexts){
	    				if(pt.getName().equals("above ad")){
	    					TextView textViewAbove = new TextView(activity.getContext());
	    					textViewAbove.setText(pt.getText());
	    					ad.addView(textViewAbove);
	    				}
	    			}
	    			android.widget.TableLayout.LayoutParams par = new android.widget.TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	    			par.setMargins(0,0,0,0);
	    			ad.addView(adButton, par);
	    			android.widget.TableLayout.LayoutParams para = new android.widget.TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    			para.setMargins(0,0,0,0);			
					ad.setLayoutParams(para);
	    			for(PositionedText pt : posTexts){
	    				if(pt.getName().equals("below ad")){
	    					TextView textViewBelow = new TextView(activity.getContext());
	    					textViewBelow.setText(pt.getText());
	    					ad.addView(textViewBelow);
	    				}
	    			}			
	    		} else if (adResponse.getTextAd() != null){

					View adButton = createTextButton(activity.getContext(), adResponse);
					ad.addView(adButton);
						
	    		}else if (adResponse.getTransparentPixelAd() != null ){
	    			// A pixel-only response just fetches the pixel through the manager, so the
	    			// returned layout stays empty.
	    			requestTransParentPixel(mam, adResponse, timeItTook);
	    		}
			
				// This is also reached when the response has none of the three kinds, so the
				// listener gets an empty layout rather than null.
				return ad;
			}
	
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    	return null;

    }   	
    
    
    /**
     * Runs on the UI thread once doInBackground returns; any exception thrown by the listener is
     * swallowed.
     */
    protected void onPostExecute (TableLayout param) {
    	try{
	        callback.AdDisplayTaskFinished(param);
    	}catch(Exception e){}
    }

    private void requestTransParentPixel(final MadsAdManager mam, AdResponse adResponse, int timeItTook){
    	mam.requestImage(adResponse.getTransparentPixelAd().getPixelUrl(), timeItTook);
    }
    
    private ImageView createImageAdButton(final Context context, final MadsAdManager mam, final AdResponse imageAdResponse, int timeItTook, double screenWidth){
    	ImageView adButton = new ImageView(context);
		// The image is fetched synchronously within the background step. If it comes back null,
		// the view shows no picture but still gets the click listener below.
		Bitmap bm = mam.requestImage(imageAdResponse.getImageAd().getUrl(), timeItTook);
		final double width = imageAdResponse.getImageAd().getDimension().getWidth();
		final double height = imageAdResponse.getImageAd().getDimension().getHeight();
    	if (bm!=null){
			bm = resize(bm, width, height, screenWidth);
    		adButton.setImageBitmap(bm);
    		android.widget.TableLayout.LayoutParams params = new android.widget.TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    		params.setMargins(0,0,0,0);
    		adButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
    		adButton.setLayoutParams(params);    			    				
    		adButton.setBackgroundResource(R.color.transparent);    			
    	}
    	adButton.setFocusable(true);
    	adButton.setOnClickListener(new OnClickListener(){

    		@Override
    		public void onClick(View v) {
    			executeClickBehaviour(context, imageAdResponse.getImageAd().getClickBehaviour());
    		}
    		
    	});
		return adButton;
    }
    
    
    /**
     * Scales to the screen width and keeps the aspect ratio of the declared ad size, not the
     * bitmap's own pixel size. Example: a declared size of 320 by 50 with a screenWidth of 720
     * gives a scale of 2.25 and a bitmap of 720 by 112, because the int cast truncates 112.5.
     */
    public Bitmap resize(Bitmap bitmap, double imgWidth, double imgHeight, double screenWidth ) {
		double scaleSize = screenWidth / imgWidth;
		
    	Bitmap resizedBitmap = Bitmap.createScaledBitmap(
            bitmap, (int) screenWidth,
            (int) (imgHeight *  scaleSize), true);
    	
		return resizedBitmap;
    }
    
    private Button createTextButton(final Context context, final AdResponse adResponse){
    		
		Button button = new Button(context);

		String text = adResponse.getTextAd().getText();

		button.setText(text);
		button.setOnClickListener(new OnClickListener() {
				
			@Override
			public void onClick(View v) {
				Log.d("MadsAndroidSDK", "text button clicked!!!");
						
				executeClickBehaviour(context, adResponse.getTextAd().getClickBehaviour());
						
			}
		});
		return button;
    }
  
    
	/**
	 * Only two types act: httpclick opens the URL with ACTION_VIEW, and click2call opens the
	 * dialer with the URL that carries its protocol. Any other type does nothing.
	 */
	private void executeClickBehaviour(Context context, ClickBehaviour clickBehaviour){		
		String clickType = clickBehaviour.getType();
		if ( clickType.equals("httpclick")){
			Intent myIntent = new Intent(Intent.ACTION_VIEW,
			Uri.parse(clickBehaviour.getUrl()));
			context.startActivity(myIntent);
		}
		else if(clickType.equals("click2call")){
			Uri dialUri = Uri.parse(clickBehaviour.getProtocolWithUrl());
			
			Intent i = new Intent(android.content.Intent.ACTION_DIAL, dialUri);
            context.startActivity(i);
            
		}
	}
	    
}
