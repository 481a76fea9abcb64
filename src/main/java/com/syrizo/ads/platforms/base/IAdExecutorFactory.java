/*
 * Contract for executor factories: report availability and register with the Application.
 */
package com.syrizo.ads.platforms.base;

import android.app.Application;

public interface IAdExecutorFactory {

	public boolean available();

	public void register(Application application);


}
