/*
 * Describes a fixed token-retrieval service to the framework through SezInterface: a POST endpoint
 * with a timeout value of 30 and HTTP auth mode "none". The name, the id and the other descriptor
 * getters return null. getConf builds a new IXAbletechTokenSezConf bound to this instance, which
 * lists the keys the service expects. init accepts any arguments and always reports success.
 */
package com.telbetix.wscspi.httpdelegate;

import Telbetix.smeui.wscspi.datastructure.interfaces.SezConfInterface;
import Telbetix.smeui.wscspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.wscspi.datastructure.interfaces.SubInterface;
import Telbetix.smeui.wscspi.interfaces.SPIWsCFrameworkInterface;

import com.telbetix.wscspi.httpdelegate.client.HttpDelegateClient;

import java.util.HashMap;

/**
 * Service delegate for token retrieval. 
 * 
 *
 */
class IXAbletechTokenSez implements SezInterface{

	/**
	 * Stays false until setB64Response is called; within this class only getB64Response reads it.
	 */
	boolean iB64Response = false;

	public void setB64Response ( boolean aFlag){
		iB64Response = aFlag;
	}

	public boolean getB64Response (  ){
		return iB64Response;
	}

	@Override
	public void log(String aMessage) {
		System.out.println(aMessage);

	}

	@Override
	public boolean init(SPIWsCFrameworkInterface aFramework, String aId, String aName) {
		return true;
	}

	@Override
	public String getUrl() {
		return "https://token-service.example/Auth/api/v1/account/token";
	}

	@Override
	public int getTimeout() {
		return 30;
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public String getTOgg() {
		return null;
	}

	@Override
	public HashMap<String, SubInterface> getSubTable() {
		return null;
	}

	@Override
	public String getPluginClass() {
		return null;
	}

	@Override
	public String getPgm() {
		return null;
	}

	@Override
	public String getOgg() {
		return null;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public String getId() {
		return null;
	}

	@Override
	public String getHttpMode() {
		// Uses the POST constant of HttpDelegateClient.Method rather than a literal method name.
		return HttpDelegateClient.Method.POST.toString();
	}

	@Override
	public String getHttpAuthUser() {
		return null;
	}

	@Override
	public String getHttpAuthPassword() {
		return null;
	}

	@Override
	public String getHttpAuthMode() {
		return "none";
	}

	@Override
	public SezConfInterface getConf() {
		// A fresh configuration object is built on every call, each holding a reference back to
		// this same instance.
		return new IXAbletechTokenSezConf (this);
	}

	
}
