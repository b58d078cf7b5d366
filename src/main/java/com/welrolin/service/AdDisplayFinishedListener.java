/*
 * Callback that receives the result of a finished ad display task, typed by T.
 */
package com.welrolin.service;

public interface AdDisplayFinishedListener <T>{		
	void AdDisplayTaskFinished(T taskResults);
}
