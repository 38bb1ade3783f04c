/*
 * Connector entry point that keeps the session interface passed to init and, when invoke gets the
 * sub-method "OAuth2SA", hands the input to a new OAuth2Authorizer built with that session and
 * returns its response. If init has not run, the authorizer gets a null session and logs only to
 * standard output.
 */
package com.telbetix.wscspi.google.auth;

import Telbetix.smeui.wscspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorConf;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorInput;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorResponse;
import Telbetix.smeui.wscspi.interaction.SPIWsCConnectorAdapter;

/**
 * WebService Connector SPI interface implementation
 */
public class GoogleAuthorizer extends SPIWsCConnectorAdapter {

  /**
   * Set by init and handed to each authorizer through getSez.
   */
  private SezInterface sezInterface;
  
  public SezInterface getSez() {
    return sezInterface;
  }

  @Override
  public boolean init(SezInterface xSezInterface, SPIWsCConnectorConf xSPIWsCConnectorConf) {

    boolean initOk = false;
    try {
      // keeps the reference to the sez
      sezInterface = xSezInterface;

      initOk = true;
    }

    catch (Exception e) {

      e.printStackTrace();
      log(1, e.getMessage());
      initOk = false;
    }
    return initOk;

  }

  @Override
  public SPIWsCConnectorResponse invoke(String xSubMet, SPIWsCConnectorInput xSPIWsCConnectorInput) {
   
    SPIWsCConnectorResponse connectorResult = null;
    
    // The constant-first equals keeps a null xSubMet from throwing, and any other sub-method
    // returns null.
    if ("OAuth2SA".equals(xSubMet)) {
      // A fresh authorizer per call means invocations share only the session.
      OAuth2Authorizer authorizer = new OAuth2Authorizer(getSez());
      connectorResult = authorizer.oAuth2ServiceAccountAuth(xSPIWsCConnectorInput);      
    }
 
    return connectorResult;
  }
  
  @Override
  public boolean ping() {
    // Reports success without checking any resource.
    return true;
  }

  @Override
  public boolean unplug() {
    return true;
  }
}
