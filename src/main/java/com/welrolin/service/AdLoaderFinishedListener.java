/*
 * Callback that receives the result of a finished ad loading task, typed by T.
 */
package com.welrolin.service;

public interface AdLoaderFinishedListener <T>{		
	void taskFinished(T taskResults);
}
